/*
 * Touch listener that reports every touch as consumed, so the attached view's own touch handling
 * never runs.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final  GameDetailFragment owner;

    ConsumeTouchListener(GameDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
