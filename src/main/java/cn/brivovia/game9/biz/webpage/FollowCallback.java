/*
 * Handles the result of a follow request for the game detail fragment. On success it shows the
 * follow dialog, switches the button to its unfollow label and records a statistic. On error it
 * restores the follow label and either retries or shows a failure toast.
 */
package cn.brivovia.game9.biz.webpage;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.download.callback.StatusListener;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.FollowSuccessDialog;

class FollowCallback implements StatusListener {
    final  GameDetailFragment owner;

    FollowCallback(GameDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusChanged(int status, String id) {
        // Results that arrive once the fragment is no longer active are dropped, so its views are
        // not touched.
        if (owner.isActive()) {
            FollowSuccessDialog.show(owner.getActivity());
            owner.followButton.setEnabled(true);
            owner.followButton.setText("取消关注");
            // The statistic is tagged "ymlq" only when a1 equals that string; any other value,
            // including null, is tagged "xqy_xq".
            if (StringUtils.isEqual("ymlq", owner.statInfo.a1)) {
                StatManager.getInstance().addStat("bookonlinegamesuccess", "ymlq", String.valueOf(owner.gameDetail.game.getGameId()), "");
            } else {
                StatManager.getInstance().addStat("bookonlinegamesuccess", "xqy_xq", String.valueOf(owner.gameDetail.game.getGameId()), "");
            }
        }
    }

    @Override
    public void onError(int status, String id) {
        if (owner.isActive()) {
            owner.followButton.setEnabled(true);
            owner.followButton.setText("关注");

            // Status 5000014 marks the network as ready and calls bookGame again; every other
            // status only shows the failure message.
            if (status == 5000014) {
                AccountState.networkReady = true;
                owner.bookGame();
            } else {
                owner.app.showAnimationsToast(owner.resources.getString(R.string.follow_fail), null, 0, 0);
            }
        }
    }
}
