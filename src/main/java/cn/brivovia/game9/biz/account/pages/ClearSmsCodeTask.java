/*
 * A Runnable that empties the SMS code field on the page that is reachable through the given login
 * callback.
 */
package cn.brivovia.game9.biz.account.pages;

class ClearSmsCodeTask implements Runnable {
    final SmsCodeLoginCallback callback;

    ClearSmsCodeTask(SmsCodeLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.page.smsCodeEdit.setText("");
    }
}
