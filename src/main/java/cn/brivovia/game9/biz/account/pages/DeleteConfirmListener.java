/*
 * Confirmation listener for deleting one history entry: only the second button acts, asking the
 * fragment to remove the stored position from both lists held by the AccountListCallback, while
 * the first button leaves the history unchanged.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;

class DeleteConfirmListener implements MessageBoxListener {
    final AccountListCallback outer;
    final int position;

    DeleteConfirmListener(AccountListCallback outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public void onSecondButtonClick(boolean checkMarkSelected) {
        outer.fragment.removeHistoryItem(outer.accounts, position, outer.items);
    }

    @Override
    public void onFirstButtonClick(boolean checkMarkSelected) {

    }
}
