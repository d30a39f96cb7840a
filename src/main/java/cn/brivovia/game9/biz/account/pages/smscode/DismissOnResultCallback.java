/*
 * Calls applyVisibility(false) on the SMS code login page both when a task begins and when it
 * finishes, while a cancel leaves the page unchanged.
 */
package cn.brivovia.game9.biz.account.pages.smscode;

import cn.brivovia.game9.biz.account.common.LifecycleListener;

class DismissOnResultCallback implements LifecycleListener {
    final SmsCodeLoginPage page;

    DismissOnResultCallback(SmsCodeLoginPage page) {
        this.page = page;
    }

    @Override
    public void onFinish() {
        page.applyVisibility(false);
    }

    @Override
    public void onBegin() { page.applyVisibility(false);
    }

    @Override
    public void onCancel() {
    }
}
