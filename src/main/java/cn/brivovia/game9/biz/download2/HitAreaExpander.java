/*
 * Widens the sign button's touch area by 20 pixels on every side through a TouchDelegate on its
 * parent, run after LoginStateController posts it on its detail view.
 */
package cn.brivovia.game9.biz.download2;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class  HitAreaExpander implements Runnable {

    final LoginStateController header;

    HitAreaExpander(LoginStateController outer) {
        this.header = outer;
    }

    @Override
    public void run() {
        Rect r = new Rect();
        header.signButton.getHitRect(r);
        // Example: a button with hit rect (10,10)-(110,50) becomes touchable over
        // (-10,-10)-(130,70).
        r.left -= 20;
        r.top -= 20;
        r.right += 20;
        r.bottom += 20;
        TouchDelegate touchDelegate = new TouchDelegate(r, header.signButton);
        // The delegate can only be installed on a parent that is a View, so any other parent is
        // left untouched.
        if (View.class.isInstance(header.signButton.getParent())) {
            ((View) header.signButton.getParent()).setTouchDelegate(touchDelegate);
        }
    }
}
