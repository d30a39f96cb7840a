/*
 * Empties the SMS code field (smsCodeEdit) of the login page reached through the callback's
 * loginPage.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

class ClearPasswordRunnable implements Runnable {
    final LoginResultCallback callback;

    ClearPasswordRunnable(LoginResultCallback callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.loginPage.smsCodeEdit.setText("");
    }
}
