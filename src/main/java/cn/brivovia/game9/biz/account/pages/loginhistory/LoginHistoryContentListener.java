/*
 * Click handler for a row's content area: it reports the view's position tag, as set in the
 * adapter's getView, to the callback with the second action code.
 */
package cn.brivovia.game9.biz.account.pages.loginhistory;

import android.view.View;

/**
 * 登录历史快速登录页面，列表内容部分的监听器
 *
 */

class LoginHistoryContentListener implements View.OnClickListener{

    final LoginHistoryAdapter adapter;

    LoginHistoryContentListener(LoginHistoryAdapter adapter){
        this.adapter=adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.callback.onComplete(adapter.actionCodes[1], v.getTag());//点击登录历史条目
    }

}
