/*
 * Handles actions from the remembered-account list of a TicketLoginFragment. Each result carries
 * an action key and a list position. handleAction either asks to delete that account or puts it
 * into the phone field. A confirmed delete calls back into the page through DeleteConfirmListener.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.ResultListener;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.base.ui.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AccountActionHandler implements ResultListener {
    final TicketLoginFragment page;
    final ArrayList accounts;
    final List items;

    AccountActionHandler(TicketLoginFragment page, ArrayList accounts, List items) {
        this.page = page;
        this.accounts = accounts;
        this.items = items;
    }

    @Override
    public void onComplete(Object key, Object value) {
        handleAction((Integer) key, value);
    }

    public void handleAction(Integer key, Object value) {
        switch (key) {
            // Key 0 asks for deletion. The account name in the prompt is read from key 1 of the
            // HashMap at that position in accounts. The page's one MessageBox is created on first
            // use and reused after that.
            case 0: {
                int position =  (Integer) value;
                String msg = String.format("确定要删除账号%s?", (String) ((HashMap)accounts.get(position)).get(Integer.valueOf(1)));
                if (page.smartLoginView == null) {
                  page.smartLoginView = new MessageBox(page.getActivity());
                }

                page.smartLoginView.setTitle("温馨提示");
                page.smartLoginView.setPositiveText("取消");
                page.smartLoginView.setNegativeText("确认");
                page.smartLoginView.setMessageWithColor(msg, msg.length(), page.getActivity().getResources().getColor(R.color.light_gray6));
                // The listener keeps the position, so a later confirmation removes that same
                // entry.
                page.smartLoginView.setListener(new DeleteConfirmListener(this, position));
                page.smartLoginView.showDialog(true, false);
                break;
            }

            // Key 1 picks an account. Its value fills the phone field. The history list is then
            // hidden, its items are dropped and the arrow is reset to point down.
            case 1: {
                int position = (Integer) value;
                Account account = (Account) items.get(position);
                page.phoneEdit.setText(account.getAccount());
                page.historyOpen = !TicketLoginFragment.historyOpen;
                page.historyList.setVisibility(View.GONE);
                page.historyItems = null;
                page.historyArrow.setImageDrawable(page.getActivity().getResources().getDrawable(R.drawable.account_img_arrow_down));
                break;
            }
        }
    }
}
