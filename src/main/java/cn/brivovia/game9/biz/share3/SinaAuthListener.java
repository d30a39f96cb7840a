/*
 * Receives the result of a Weibo authorization for one SinaShare. With a valid token it stores the
 * token through SinaTokenStore, shows a toast and logs a "btn_sharesend" stat tagged with the
 * share URL. An invalid token, an SDK exception or a cancel only shows a toast.
 * SinaShare.isPlatformSupported calls it directly after parsing a redirect URL.
 */
package cn.brivovia.game9.biz.share3;

import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.weibo.SinaTokenStore;
import cn.brivovia.game9.biz.stat.StatManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博认证授权回调类。
 */
class SinaAuthListener
        implements WeiboAuthListener {

    final SinaShare sinaShare;

    SinaAuthListener(SinaShare sinaShare) {
        this.sinaShare = sinaShare;
    }

    @Override
    public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        // The token is checked before it is stored, so a parsed bundle without a valid session is
        // never written to SinaTokenStore.
        if (accessToken.isSessionValid()) {
            // 保存 Token
            SinaTokenStore.writeAccessToken(sinaShare.getContext(), accessToken);

            BrivoViaClientApplication.getInstance().showToast("");

            String tag = "";
            tag += sinaShare.getUrl();
            if ("self".equals(sinaShare.params.getString("from"))) {
                tag = "" + sinaShare.getUrl();
            }
            if ("activity".equals(sinaShare.params.getString("from"))) {
                tag = "" + sinaShare.getUrl();
            }
            StatManager.getInstance().addStat("btn_sharesend", tag, null, null);
        } else {
            String code = values.getString("code");
            if (!TextUtils.isEmpty(code)) {
                String message = "失败" + "\nObtained the code: " + code;
            }

            BrivoViaClientApplication.getInstance().showToast("");
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // The WeiboAuthException that SinaShare.isPlatformSupported builds from redirect error
        // fields also ends here.
        BrivoViaClientApplication.getInstance().showToast("");
    }

    @Override
    public void onCancel() {
        BrivoViaClientApplication.getInstance().showToast("");
    }
}
