/*
 * Handles row actions from the saved-account history list of a UcidLoginFragment. onComplete
 * unboxes the action code and passes it to handleAction. Action 1 fills the login form from the
 * UcidRecord at the given position in items and collapses the history list. Action 0 opens a
 * confirmation MessageBox whose listener is a DeleteConfirmListener carrying the same position,
 * and that listener later hands accounts, items and the position back to the fragment. Both cases
 * cast the second argument to Integer, and any other action code does nothing.
 */
package cn.brivovia.game9.biz.account.pages;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.ResultListener;
import cn.brivovia.game9.biz.account.login.item.UcidRecord;
import cn.brivovia.game9.biz.base.ui.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AccountListCallback implements ResultListener {
    final UcidLoginFragment fragment;
    /**
     * Entries are HashMaps, and the account name is read from key 1, which autoboxes to an Integer
     * key, not a String.
     */
    final ArrayList accounts;
    /**
     * Holds UcidRecord objects, indexed by the same position that the list reports for a tapped
     * row.
     */
    final List items;
    final ImageView avatar;

    AccountListCallback(UcidLoginFragment owner, ArrayList accountList, List recordList, ImageView view) {
        fragment = owner;
        accounts = accountList;
        items = recordList;
        avatar = view;
    }

    @Override
    public void onComplete(Object action, Object param2) {
        // A non-Integer action throws ClassCastException, and a null action throws
        // NullPointerException on unboxing.
        int action1 = (Integer) action;
        handleAction(action1, param2);
    }

    public void handleAction(Integer action, Object position) {
        switch (action) {
            case 1:
                int pos = (Integer) position;

                UcidRecord item = (UcidRecord) items.get(pos);
                fragment.setAccount(item.getAccount());
                // setPassword stores by the current mode, so the mode is set first.
                fragment.setPasswordMode(!TextUtils.isEmpty(item.getPassword()));
                fragment.setPassword(item.getPassword());
                fragment.accountEdit.setText(item.getAccount());
                // Flips the flag rather than setting it, which pairs with hiding the list and
                // showing the down arrow just below.
                fragment.historyExpanded = !fragment.historyExpanded;
                fragment.historyListView.setVisibility(View.GONE);
                avatar.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.account_img_arrow_down));
                if (TextUtils.isEmpty(item.getPassword())) {
                    fragment.setPasswordMode(false);
                    break;
                }
                fragment.setPasswordMode(true);
                break;
            case 0:
                // 确认删除
                int pos2 = (Integer) position;

                // Looks up the display name through key 1 of the map at pos2; a missing key gives
                // null, which String.format prints as "null".
                final String account = (String) ((HashMap) this.accounts.get(pos2)).get(1);
                // The dialog is created lazily and reused on later deletes, so its title, button
                // texts, message and listener are all set again on each use.
                if (fragment.uiHelper == null) {
                    fragment.uiHelper = new MessageBox(fragment.getActivity());
                }

                fragment.uiHelper.setTitle("\u6e29\u99a8\u63d0\u793a");
                fragment.uiHelper.setPositiveText("\u53d6\u6d88");
                fragment.uiHelper.setNegativeText("\u786e\u8ba4");

                String strContent = String.format("\u786e\u5b9a\u8981\u5220\u9664\u8d26\u53f7%s?", account);

                fragment.uiHelper.setMessageWithColor(strContent, strContent.length(), fragment.getActivity()
                        .getResources().getColor(R.color.light_gray6));

                // The listener keeps this callback so that the second button can pass accounts,
                // items and pos2 to the fragment for removal.
                fragment.uiHelper.setListener(new DeleteConfirmListener(this, pos2));
                fragment.uiHelper.showDialog(true, false);
                break;
            default:
                break;
        }
    }
}
