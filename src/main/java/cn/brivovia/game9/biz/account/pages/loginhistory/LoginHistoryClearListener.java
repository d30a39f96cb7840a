/*
 * Click handler for a row's clear area: it passes the row position, read from the view's Integer
 * tag, to the adapter's callback with the first action code.
 */
package cn.brivovia.game9.biz.account.pages.loginhistory;

import android.view.View;

import cn.brivovia.game9.R;

/**
 * 登录历史快速登录页面，清除按钮的监听器
 *
 */

class LoginHistoryClearListener implements View.OnClickListener{

    final LoginHistoryAdapter adapter;

    LoginHistoryClearListener(LoginHistoryAdapter adapter){
        this.adapter=adapter;

    }

    @Override
    public void onClick(View v) {
        // Clicks on views without an Integer position tag are ignored, and the switch reacts only
        // to the clear layout's id.
        if (!(v.getTag() instanceof Integer)){
            return ;
        }
        switch (v.getId()){
            case R.id.account_login_history_clear_imageview_layout:
                adapter.callback.onComplete(adapter.actionCodes[0], (Integer)v.getTag());//删除账号按钮
                break;
        }
    }


}
