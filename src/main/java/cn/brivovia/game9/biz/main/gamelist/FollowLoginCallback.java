/*
 * Finishes a follow that had to wait for login. When the login flow reports that the login state
 * changed, the adapter's follow runs for the same game and button. Otherwise the button, which
 * followGame disabled and relabelled, is enabled again and shows the follow label.
 */
package cn.brivovia.game9.biz.main.gamelist;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.JsCallbackHandler;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.download.item.GameEntry;

import org.json.JSONObject;

class FollowLoginCallback extends JsCallbackHandler {
    final GameListAdapter outerAdapter;
    final GameEntry item;
    final ListViewItemButton button;

    FollowLoginCallback(GameListAdapter outerAdapter, LoginRequest loginRequest, GameEntry item, ListViewItemButton button) {
        super(loginRequest);
        this.outerAdapter = outerAdapter;
        this.item = item;
        this.button = button;
    }

    @Override
    public void handleResponse(boolean loginStateChanged, String memberId, JSONObject result) {
        if (loginStateChanged) {
            outerAdapter.follow(item, button);
        } else {
            button.setEnabled(true);
            button.setText(outerAdapter.resources.getString(R.string.follow));
        }
    }
}
