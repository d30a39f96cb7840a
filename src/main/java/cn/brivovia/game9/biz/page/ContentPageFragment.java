/*
 * Abstract page fragment that carries layout params and must handle back presses.
 */
package cn.brivovia.game9.biz.page;

import android.view.ViewGroup;

public abstract class ContentPageFragment extends BasePageFragment {
    protected ViewGroup.LayoutParams layoutParams;

    public abstract boolean onBackPressed();
}
