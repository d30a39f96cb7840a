package cn.brivovia.game9.biz.webpage;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final RemotePageFragment owner;

    TitleClickListener(RemotePageFragment owner) {
        this.owner = owner;
    }

    /**
     * Forwards title taps to the fragment's onHeaderTitleClicked.
     */
    public void onClick(View v) {
        this.owner.onHeaderTitleClicked();
    }
}
