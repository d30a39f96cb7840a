package cn.brivovia.game9.biz.account.pages;

import android.view.KeyEvent;
import android.view.View;

/**
 * 处理enter按钮的键盘监听器
 */
class EnterKeyListener implements View.OnKeyListener {

    final ChangePasswordFragment page;

    EnterKeyListener(ChangePasswordFragment page) {
        this.page = page;

    }

    @Override
    public boolean onKey(View s, int keyCode, KeyEvent event) {
        // Only the first key-down of Enter submits, so holding the key never resubmits;
        // returning false lets default handling run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            page.submitChange();
        }
        return false;
    }
}
