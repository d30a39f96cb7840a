/*
 * Listener for the delete prompt. The first button makes the page remove the remembered account at
 * the stored position. The second button does nothing.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;

class DeleteConfirmListener implements MessageBoxListener {
    final AccountActionHandler owner;
    final int position;

    DeleteConfirmListener(AccountActionHandler owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onFirstButtonClick(boolean checked) {
        owner.page.removeHistoryItem(owner.accounts, this.position, owner.items);
    }

    @Override
    public void onSecondButtonClick(boolean checked) {

    }
}
