/*
 * On touch down or up, gives the touched browser view focus if it lacks it.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {
    final RemotePageFragment owner;

    WebViewTouchListener(RemotePageFragment owner) {
        this.owner = owner;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // 0 and 1 are MotionEvent down and up; false is always returned so the view still
            // handles the touch itself.
            case 0:
            case 1:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                return false;
            default:
                return false;
        }
    }
}
