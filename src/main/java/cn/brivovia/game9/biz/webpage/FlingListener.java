/*
 * Passes each fling's vertical velocity from a ScrollableBrowserTab to the fragment's drawer, then
 * returns the default fling result.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final  ScrollableBrowserTab owner;

    FlingListener(ScrollableBrowserTab owner) {
        this.owner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        owner.owner.drawer.setVelocityY(velocityY);
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
