/*
 * Extends the page base with a layoutParams field for rootView and two overridable flags. By
 * default the title is shown and the page is not full screen.
 */
package cn.brivovia.game9.biz.home;

import android.view.ViewGroup;

/**
 * Base of the account pages shown by BaseAccountActivity and DialogAccountActivity.
 */
public abstract class BaseTabView extends BaseFragment {
    /** Layout params of rootView kept across view re-creation. */
    protected ViewGroup.LayoutParams layoutParams;

    /** False when back from the page should close the activity instead of the page. */
    public boolean shouldShowTitle() {
        return true;
    }

    public boolean isFullScreen() {
        return false;
    }
}
