/*
 * Drives a captcha block inside a login layout by showing it, fetching a captcha image from the
 * auth.getCaptcha API and displaying it. A refresh sets the loading flag and posts
 * CaptchaRefreshingTask to clear the input and spin the image. It then runs CaptchaLoadTask
 * through ThreadPools.runOnPool, which calls fetchCaptcha and hands the Drawable to showResult.
 * showResult clears the flag and posts CaptchaResultTask one second later. CaptchaClickListener
 * reads the loading flag to decide whether a tap may start another refresh.
 */
package cn.brivovia.game9.biz.account.pages.garnisher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.ViewUtils;
import cn.brivovia.game9.biz.account.login2.DeviceInfo;
import cn.brivovia.game9.biz.account.login2.LoginType;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.response.ApiClient;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login.util.codec.Base64Codec;
import cn.brivovia.game9.biz.account.login.util.codec.CipherException;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.ResultCallback;
import cn.brivovia.game9.lib.thread.ThreadPools;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.json.JSONObject;

public class CaptchaGarnisher {
    ImageView captchaImage;
    EditText captchaInput;
    TextView captchaText;
    private LinearLayout container;
    /**
     * Set true when a refresh starts and false when its result arrives; null until the first
     * refresh.
     */
    Boolean loading;
    private LoginType scene;
    private String userName;

    /**
     * Finds the input, label and image by id in the given layout and attaches one shared listener
     * to the label and the image, so tapping either reloads the captcha.
     */
    public CaptchaGarnisher(LinearLayout linearLayout, String userName, LoginType loginType) {
        this.scene = loginType;
        this.userName = userName;
        this.container = linearLayout;
        this.captchaInput = (EditText) this.container.findViewById(R.id.account_captcha_edittext);
        this.captchaText = (TextView) this.container.findViewById(R.id.account_captcha_textview);
        this.captchaImage = (ImageView) this.container.findViewById(R.id.account_captcha_imageview);
        CaptchaClickListener captchaClickListener = new CaptchaClickListener(this, userName);
        this.captchaText.setOnClickListener(captchaClickListener);
        this.captchaImage.setOnClickListener(captchaClickListener);
    }

    public void show() {
        this.container.setVisibility(View.VISIBLE);
        refreshCaptcha(this.userName, null);
        this.captchaInput.requestFocus();
        ViewUtils.scheduleShowKeyboard();
    }

    public LoginType getScene() {
        return this.scene;
    }

    public void setLoading(Boolean bool) {
        this.loading = bool;
    }

    /**
     * Returns at once, and the image arrives later through showResult; nothing is started when the
     * container is null.
     */
    public void refreshCaptcha(String str, ResultCallback resultCallback) {
        AccountLogger.debug("AccountCaptchaGarnisher", "refreshCaptcha", "refresh captcha");
        if (this.container != null) {
            startRefresh();
            ThreadPools.runOnPool(new CaptchaLoadTask(this, str));
        }
    }

    @SuppressLint({"NewApi"})
    private void startRefresh() {
        setLoading(true);
        ThreadPools.post(new CaptchaRefreshingTask(this));
    }

    void showResult(Drawable drawable) {
        setLoading(false);
        // Loading is cleared before the delayed view update runs, so in that one-second window a
        // tap can already start the next refresh.
        ThreadPools.postDelayed(1000L, new CaptchaResultTask(this, drawable));
    }

    /**
     * Synchronized, so concurrent loads send their requests one at a time; the scene name is
     * lower-cased with Locale.US so the actionType does not vary with the device locale.
     */
    public synchronized Drawable fetchCaptcha(String str) {
        Drawable requestCaptcha;
        AccountLogger.debug("AccountCaptchaGarnisher", "getCaptcha", "get Captcha");
        if (this.container != null) {
            requestCaptcha = requestCaptcha(str, getScene().name().toLowerCase(Locale.US), null);
        } else {
            requestCaptcha = null;
        }
        return requestCaptcha;
    }

    @TargetApi(5)
    private Drawable requestCaptcha(String str, String str2, String str3) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("userName", str);
            jSONObject.put("actionType", str2);
            if (StringUtils.isNotEmpty(str3)) {
                jSONObject.put("sizeType", str3);
            }
        } catch (Exception e) {
            // A failed put is only logged, and the request still goes out with whatever fields
            // were already added.
            AccountLogger.error("AccountCaptchaGarnisher", "toJsonObject", "", e);
        }
        ApiResult result = ApiClient.request(null, "auth.getCaptcha", jSONObject.toString(), DeviceInfo.channel);
        if (!result.isSuccess()) {
            return null;
        }
        BitmapDrawable bitmapDrawable;
        String optString = result.getData().optString("img");
        try {
            bitmapDrawable = new BitmapDrawable(AccountState.appContext.getResources(), new ByteArrayInputStream(Base64Codec.decode(optString)));
        } catch (CipherException e2) {
            e2.printStackTrace();
            bitmapDrawable = null;
        } catch (Exception e3) {
            e3.printStackTrace();
            bitmapDrawable = null;
        }
        return bitmapDrawable;
    }
}
