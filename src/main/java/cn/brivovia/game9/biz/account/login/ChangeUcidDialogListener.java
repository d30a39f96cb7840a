/*
 * Handles the two buttons of the account-switch box that LoginFacade.showSwitchAccountDialog
 * builds. That method passes in the same request it stores as its current login. Each button
 * records a btn_changeucid stat tagged with the request's action: "0" for the first button and "1"
 * for the second.
 */
package cn.brivovia.game9.biz.account.login;

import android.content.Context;

import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.base.ui.MessageBoxListener;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.stat.StatManager;

/**
 * 更换UC号提示框
 */
final class ChangeUcidDialogListener implements MessageBoxListener {

    final LoginRequest info;
    final Context context;

    ChangeUcidDialogListener(LoginRequest info, Context context) {
        this.info = info;
        this.context = context;
    }

    @Override
    public void onSecondButtonClick(boolean hasSelected) {
        StatManager.getInstance().addStat("btn_changeucid", info.getStatInfoAction(), "1", "");

        // 登录来源名称改为"gz_qh"
        info.getStatInfo().action = "gz_qh";
        StatManager.getInstance().addStat("btn_signindialog", info.getStatInfoAction(), "", "");

        //跳转至9N帐号登录界面
        ActivityLauncher.launchBaseAccount(context, 1046);
    }

    @Override
    public void onFirstButtonClick(boolean hasSelected) {
        StatManager.getInstance().addStat("btn_changeucid", info.getStatInfoAction(), "0", "");
        
        // Keeping the current account reports success straight to AccountComponent with an empty
        // message and no data, without going through LoginFacade.notifyLoginResult.
        AccountComponent.getInstance().onResult(true, "", null);
    }
}
