/*
 * Runnable that switches a TicketLoginFragment between ticket mode and normal login. It does this
 * by toggling views and changing the login button label.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import android.view.View;
import android.widget.Button;

import cn.brivovia.game9.R;

class TicketModeSwitcher implements Runnable {
    final TicketLoginFragment page;
    final boolean ticketMode;

    TicketModeSwitcher(TicketLoginFragment page, boolean ticketMode) {
        this.page = page;
        this.ticketMode = ticketMode;
    }
    @Override
    public void run() {
        // Ticket mode hides the login info and ticket entry, labels the button "提交" and shows the
        // captcha. Otherwise it shows both views, uses the login_immediately label and hides the
        // captcha.
        if(ticketMode){
            page.findView(R.id.account_login_info).setVisibility(View.GONE);
            page.findView(R.id.account_ticket_enter_dialog).setVisibility(View.GONE);
            ((Button) page.findView(R.id.account_ticketlogin_login_button)).setText("提交");
            page.captchaLayout.setVisibility(View.VISIBLE);

        }else{
            page.findView(R.id.account_login_info).setVisibility(View.VISIBLE);
            page.findView(R.id.account_ticket_enter_dialog).setVisibility(View.VISIBLE);
            ((Button) page.findView(R.id.account_ticketlogin_login_button)).setText(page.getActivity().getString(R.string.login_immediately));
            page.captchaLayout.setVisibility(View.GONE);
        }
    }
}
