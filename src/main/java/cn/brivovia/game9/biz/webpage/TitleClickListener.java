/*
 * Tapping the header title scrolls the fragment's page to the top, but only when canScrollToTop
 * allows it.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final RemotePageFragment owner;

    TitleClickListener(RemotePageFragment owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        if (this.owner.canScrollToTop()) {
            this.owner.scrollToTop();
        }
    }
}
