/*
 * Requests combined user-center data and merges whatever sections come back into the account
 * manager's stored UserCenterInfo. requestUserInfo builds the request from the level-info flag and
 * game id and marks it to include user info. onRequestFinished then copies each non-null section
 * onto the existing object and saves it back.
 */
package cn.brivovia.game9.api.bridge.gift;

import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountManager;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.net.request.RequestFactory;

public class UserInfoRefresher implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {


    public void requestUserInfo(boolean isContainUserLevelInfo, String gameId) {

        // 调用接口，返回后，本地持久化用户信息
        Request request = RequestFactory.createCombineWithFlagRequest(isContainUserLevelInfo, gameId);
        request.put("is_contains_user_info", true);
        BrivoViaClientApplication.getInstance().getRequestSender().execute(request, this);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        // The class loader is set so that UserCenterInfo can be unparcelled from the bundle.
        resultData.setClassLoader(UserCenterInfo.class.getClassLoader());
        UserCenterInfo info = (UserCenterInfo) resultData.getParcelable("user_center_info");

        AccountManager am = BrivoViaClientApplication.getInstance().getAccountManager();
        UserCenterInfo old = am.getUserCenterInfo();
        // Only an existing record is updated: if none is stored or the reply carries none, nothing
        // is saved. Sections missing from the reply keep their old values; for example, a reply
        // with only coin info replaces userCoinInfo and leaves level, UPoint and task info
        // unchanged.
        if (info != null && old != null) {
            if (info.userLevelInfo != null) {
                old.userLevelInfo = info.userLevelInfo;
            }
            if (info.userCoinInfo != null) {
                old.userCoinInfo = info.userCoinInfo;
            }
            if (info.userUPointInfo != null) {
                old.userUPointInfo = info.userUPointInfo;
            }
            if (info.userTaskInfo != null) {
                old.userTaskInfo = info.userTaskInfo;
            }
            am.setUserCenterInfo(old);
        }
    }

    /**
     * Failures are ignored and leave the stored info unchanged.
     */
    @Override
    public void onRequestError(Request request, Bundle resultData, int statusCode, int errorType) {

    }
}
