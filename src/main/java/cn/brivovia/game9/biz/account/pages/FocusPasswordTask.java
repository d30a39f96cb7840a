/*
 * Runnable that focuses the register fragment's password field and shows the keyboard;
 * UcidRegisterFragment posts it through ThreadPools once passwordEdit is assigned.
 */
package cn.brivovia.game9.biz.account.pages;

import cn.brivovia.game9.biz.account.common.ViewUtils;

/**
 * 聚焦密码栏并显示输入法
 */
class FocusPasswordTask implements Runnable {
    final UcidRegisterFragment fragment;

    FocusPasswordTask(UcidRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ViewUtils.focusAndShowKeyboard(fragment.passwordEdit);
    }
}
