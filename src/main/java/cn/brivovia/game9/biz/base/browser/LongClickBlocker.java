/*
 * Long-click listener that consumes every long press.
 */
package cn.brivovia.game9.biz.base.browser;

import android.view.View;

final class LongClickBlocker implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
