/*
 * Handles the result of an unfollow request while the fragment is active. On success it re-enables
 * the button with the follow label and shows a success toast. On error it puts the unfollow label
 * back.
 */
package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.download.callback.StatusListener;

class UnfollowCallback implements StatusListener {
    final GameDetailFragment owner;

    UnfollowCallback(GameDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusChanged(int status, String id) {
        if (owner.isActive()) {
            owner.followButton.setEnabled(true);
            owner.followButton.setText("关注");

            owner.app.showAnimationsToast(owner.resources.getString(R.string.unfollow_success), null, 0, 0);
        }
    }

    @Override
    public void onError(int status, String id) {
        if (owner.isActive()) {
            owner.followButton.setEnabled(true);
            owner.followButton.setText("取消关注");

            // Status 5000014 sets networkReady and calls toggleFollow to try again; every other
            // status shows the unfollow failure toast.
            if (status == 5000014) {
                AccountState.networkReady = true;
                owner.toggleFollow();
            } else {
                owner.app.showAnimationsToast(owner.resources.getString(R.string.unfollow_failed), null, 0, 0);
            }
        }
    }
}
