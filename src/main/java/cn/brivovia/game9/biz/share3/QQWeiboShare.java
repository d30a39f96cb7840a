/*
 * Posts a share to Tencent Weibo using a token kept in shared preferences. While a stored token
 * has not expired, isAsyncShare is true and onFinish posts the text on a pool thread, then passes
 * the result to onPosted through ThreadPools.post. Otherwise doShare opens an OAuthDialog on the
 * authorize URL from getShareTag. isPlatformSupported parses a redirect URL and stores its token,
 * openid and expiry time. fillParams keeps the text within 140 characters.
 */
package cn.brivovia.game9.biz.share3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share.OAuthDialog;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

import com.sina.weibo.sdk.utils.Utility;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tencent Weibo: signs in through the OAuth web dialog (the token comes back in the redirect URL),
 * then posts the share text as a status.
 */
public class QQWeiboShare extends ShareAction {
    private static final String REDIRECT_URI = "https://open.t.qq.com/oauth2/default.html";
    private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize?";
    private static final String ADD_URL = "https://open.t.qq.com/api/t/add";

    private static final String PREF_TOKEN = "pref_qqweibo_access_token";
    private static final String PREF_OPENID = "pref_qqweibo_openid";
    private static final String PREF_EXPIRES = "pref_qqweibo_expires_time";

    public QQWeiboShare(Activity context, ShareParameter params) {
        super(context, params);
    }

    /** Signed in: posting runs after the parameters are ready. */
    @Override
    public boolean isAsyncShare() {
        SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
        // The expiry is an absolute time in milliseconds. A missing expiry reads as 0, so a token
        // without one counts as expired.
        return !TextUtils.isEmpty(prefs.getString(PREF_TOKEN, ""))
                && prefs.getLong(PREF_EXPIRES, 0) > System.currentTimeMillis();
    }

    /** Not signed in: opens the sign-in page; the dialog shares again once it is authorised. */
    @Override
    protected boolean doShare(ShareParameter params, ShareCallback callback) {
        // The OAuth title is left empty, and the URL is the authorize address built by
        // getShareTag.
        params.setOauthTitle("");
        params.setOauthUrl(getShareTag());
        // A failure to show the dialog is only logged; doShare still returns true.
        try {
            new OAuthDialog(getContext(), params, this, callback).show();
        } catch (Exception e) {
            Logger.error(e);
        }
        return true;
    }

    @Override
    public String getShareTag() {
        ShareParameter parameter = new ShareParameter();
        parameter.putParam("client_id", ShareUtils.getAppId("qqweibo", ""));
        // response_type token asks for the token to come back directly in the redirect URL, which
        // isPlatformSupported then reads.
        parameter.putParam("response_type", "token");
        parameter.putParam("redirect_uri", REDIRECT_URI);
        return AUTHORIZE_URL + parameter.encodeParams();
    }

    /**
     * Takes the token of a redirect URL ("...#access_token=..&expires_in=..&openid=..") and keeps
     * it; true when the URL held one.
     */
    @Override
    public boolean isPlatformSupported(String url) {
        Bundle values = Utility.parseUrl(url);
        String token = values.getString("access_token");
        // A URL without access_token leaves the stored sign-in untouched.
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        long expiresIn;
        try {
            // A missing or non-numeric expires_in becomes 0.
            expiresIn = Long.parseLong(values.getString("expires_in"));
        } catch (Exception e) {
            expiresIn = 0;
        }
        // The token is stored even when expiresIn is 0. Its expiry then equals the current time,
        // so isAsyncShare treats it as expired.
        BrivoViaClientApplication.getInstance().getPrefs().edit()
                .putString(PREF_TOKEN, token)
                .putString(PREF_OPENID, values.getString("openid"))
                .putLong(PREF_EXPIRES, System.currentTimeMillis() + expiresIn * 1000L)
                .commit();
        return expiresIn > 0;
    }

    @Override
    protected boolean useDefaultTitle() {
        return false;
    }

    /** Status text of at most 140 characters: the content is cut first. */
    @Override
    public void fillParams(ShareParameter params) {
        String text = GenericShare.resolveShareUrls(params);
        // Example: title 20, content 120 and link 30, plus two 2-character separators, make 174.
        // The overflow is min(120, 34) = 34, so the content is cut to 86 and the text becomes 140.
        if (text.length() > 140) {
            String content = params.getString("content");
            // min keeps the cut within the content; content shorter than the overflow is removed
            // entirely.
            int overflow = Math.min(content.length(), text.length() - 140);
            params.putParam("content", content.substring(0, content.length() - overflow));
            text = GenericShare.resolveShareUrls(params);
            // If title and link alone are still longer than 140, the joined text is cut at 140,
            // which can cut into the link.
            if (text.length() > 140) {
                text = text.substring(0, 140);
            }
        }
        params.setText(text);
    }

    @Override
    public String getThumbUrl() {
        return null;
    }

    @Override
    protected void onFinish(ShareParameter params) {
        // The text is read into a final local before the pool task starts, so the worker uses the
        // value from this moment.
        final String text = this.params.getText();
        ThreadPools.runOnPool(new Runnable() {
            @Override
            public void run() {
                final boolean sent = postStatus(text);
                // The result goes back through ThreadPools.post instead of being handled on the
                // pool thread.
                ThreadPools.post(new Runnable() {
                    @Override
                    public void run() {
                        onPosted(sent);
                    }
                });
            }
        });
    }

    void onPosted(boolean sent) {
        BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
        if (sent) {
            app.showToast(getContext().getString(R.string.share_succeed));
            StatManager.getInstance().addStat("btn_sharesend", "" + getUrl(), null, null);
            reportShare();
        } else {
            app.showToast(getContext().getString(R.string.share_failed));
            StatManager.getInstance().addStat("sharefail", "all_all_" + getUrl(), "1", null);
        }
    }

    private boolean postStatus(String text) {
        SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
        ShareParameter body = new ShareParameter();
        body.putParam("oauth_consumer_key", ShareUtils.getAppId("qqweibo", ""));
        // When nothing is stored, token and openid are sent as empty strings.
        body.putParam("access_token", prefs.getString(PREF_TOKEN, ""));
        body.putParam("openid", prefs.getString(PREF_OPENID, ""));
        body.putParam("oauth_version", "2.a");
        body.putParam("format", "json");
        body.putParam("content", text);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ADD_URL).openConnection();
            // 20-second connect and read timeouts bound how long the worker can wait.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out = conn.getOutputStream();
            // The body is the encodeParams string written as UTF-8 bytes.
            out.write(body.encodeParams().getBytes("UTF-8"));
            out.close();
            // Only an HTTP 200 status counts as sent; the response body is not read.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Logger.warn(e);
            return false;
        } finally {
            // disconnect runs on every path, including failures after the connection opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
