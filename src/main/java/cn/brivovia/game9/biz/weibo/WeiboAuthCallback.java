/*
 * Handles the result of a Weibo OAuth request made for a pending share. On completion it parses a
 * token from the returned Bundle. A valid token is saved through SinaTokenStore, reported to the
 * share callback with the share data, counted in stats and confirmed with a toast; an invalid one
 * is reported through the callback's other method. Cancelling only shows a toast.
 */
package cn.brivovia.game9.biz.weibo;

import android.os.Bundle;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.stat.StatManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * WeiboAuthListener for WeiboAuth
 */
public class WeiboAuthCallback implements WeiboAuthListener {
    private ShareCallback callback;

    private ShareParameter shareData;

    private Oauth2AccessToken token;


    /**
     * constructor
     * @param shareData ShareParameter
     * @param callback ShareCallback
     */
    public WeiboAuthCallback(final ShareParameter shareData, ShareCallback callback) {
        this.callback = callback;
        this.shareData = shareData;
    }

    @Override
    public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        token = Oauth2AccessToken.parseAccessToken(values);
        if (token.isSessionValid()) {
            // 保存 Token
            SinaTokenStore.writeAccessToken(BrivoViaClientApplication.getInstance(), token);
            // The callback is optional; a null one skips notification, but the token is still
            // saved and the toast shown.
            if (callback != null) {
                 callback.onReject(shareData);
            }
            StatManager.getInstance().addStat("btn_sharesend", "fxfsy_all_all_xlwb", null, null);
            BrivoViaClientApplication.getInstance().showToast(BrivoViaClientApplication.getInstance().getString(R.string.auth_succeed));
        } else {
            if (callback != null) {
                callback.onAccept(shareData);
            }
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
    }

    @Override
    public void onCancel() {
        BrivoViaClientApplication.getInstance().showToast(BrivoViaClientApplication.getInstance().getString(R.string.auth_cancel));
    }
}
