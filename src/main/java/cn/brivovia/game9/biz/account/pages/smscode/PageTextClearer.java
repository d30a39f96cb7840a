package cn.brivovia.game9.biz.account.pages.smscode;

/**
 * Runnable that empties the captcha field of the page held by the given LoginCallback2.
 */
class PageTextClearer implements Runnable {
    final LoginCallback2 page;

    PageTextClearer(LoginCallback2 page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.outer.captchaEdit.setText("");
    }
}
