package cn.brivovia.game9.biz.account.pages.smscode;

/**
 * Runnable that empties the captcha field of the page held by the given TicketLoginCallback.
 */
class PageTextClearer implements Runnable {
    final TicketLoginCallback page;

    PageTextClearer(TicketLoginCallback page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.outer.captchaEdit.setText("");
    }
}
