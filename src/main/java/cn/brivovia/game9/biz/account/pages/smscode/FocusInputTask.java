/*
 * Runnable that focuses the login page's SMS code field and shows the soft keyboard for it.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.common.ViewUtils;

class FocusInputTask implements Runnable {
    final SmsCodeLoginPage page;

    FocusInputTask(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        ViewUtils.focusAndShowKeyboard(page.smsCodeEdit);
    }
}
