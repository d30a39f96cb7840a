/*
 * Runs one countdown step: it shows the remaining seconds on the resend button and decrements the
 * counter, or it stops the countdown once the counter reaches zero.
 */
package cn.brivovia.game9.biz.account.pages;

class CountdownTask implements Runnable {
    final SmsCodeLoginPage page;

    CountdownTask(SmsCodeLoginPage page) {

        this.page = page;
    }

    @Override
    public void run() {
        // Zero ends the countdown, and stopCountdown resets the counter to 60.
        if (page.countdown <= 0) {
            page.stopCountdown();
        } else {
            page.sendSmsCodeButton.setText(String.format("重新发送(%d)", page.countdown));
            page.countdown--;
        }
    }
}
