/*
 * Updates the resend button with the seconds left and counts down by one on each run, which makes
 * it suited to being posted once per tick.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

class ResendCountdownRunnable implements Runnable {

    final SmsCodeLoginPage page;

    ResendCountdownRunnable(SmsCodeLoginPage page) {
        this.page = page;
    }

    public void run() {
        // With countdown 2, one run shows 2 and leaves 1, the next shows 1 and leaves 0, and the
        // third calls stopCountdown without changing the text.
        if (this.page.countdown <= 0) {
            this.page.stopCountdown();
            return;
        }

        this.page.sendCodeButton.setText(String.format("重新发送(%d)", new Object[]{Integer.valueOf(this.page.countdown)}));
		this.page.countdown--;
    }
}
