/*
 * Click listener bound to a SpecialPageFragment; onClick asks the fragment canScrollToTop first,
 * so scrollToTop is called only when that check passes.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;

/**
 * Tapping the title scrolls the page back to the top, but only when it can scroll.
 */
class SpecialPageTitleClickListener implements View.OnClickListener {

    final SpecialPageFragment owner;

    SpecialPageTitleClickListener(SpecialPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.canScrollToTop()) {
            this.owner.scrollToTop();
        }
    }
}
