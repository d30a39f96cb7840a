/*
 * Shares text and an image to Weibo along two paths, chosen by whether the Weibo app is installed
 * (resolveThumb). With the app, doShare authorizes through SSO and onFinish passes a multi-message
 * to the app through the share SDK. Without it, doShare shows an OAuth dialog for a web
 * authorization URL, and onFinish posts the status in the background with the stored token.
 * Statics shared by all instances hold the share API, the SSO handler, the auth object and the
 * sharing flag. The host must forward activity results to onActivityResult and SDK intents to
 * handleIntent.
 */
package cn.brivovia.game9.biz.share3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share.OAuthDialog;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.weibo.SinaStatusApi;
import cn.brivovia.game9.biz.weibo.SinaTokenStore;
import cn.brivovia.game9.biz.weibo.WeiboAuthCallback;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.module.log.Logger;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboAuthException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;

public class SinaShare extends ShareAction {

    /**
     * Each onShareStart replaces this handler, so onActivityResult forwards to the one created
     * last.
     */
    public static SsoHandler ssoHandler;

    /**
     * 微博微博分享接口实例
     */
    public static IWeiboShareAPI shareApi;

    /**
     * Created on the first onShareStart and reused by later instances, so it keeps the context of
     * the first sharing Activity.
     */
    private static WeiboAuth weiboAuth;
    private String platformName = "SinaPlatform";

    /**
     * The listener holds this instance, so upload results recycle this instance's params bitmaps.
     */
    private RequestListener requestListener = new SinaRequestListener(SinaShare.this);

    public SinaShare(Activity context, ShareParameter params) {
        super(context, params);
        // The API is created and registered only when the app is installed, and each such
        // construction replaces the static instance. sendMultiMessage relies on it and runs only
        // after the same installed check.
        if (resolveThumb()) {
            shareApi = WeiboShareSDK.createWeiboAPI(context, ShareUtils.getAppId("sina", ""));
            shareApi.registerApp();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onShareStart(ShareParameter params, ShareCallback callback) {
        if (weiboAuth == null) {
            String appKey = ShareUtils.getAppId("sina", "");
            weiboAuth = new WeiboAuth(getContext(), appKey, "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }
        // the SSO result comes back to the Activity that shares now
        ssoHandler = new SsoHandler((Activity) getContext(), weiboAuth);
        ssoHandler.authorize(new WeiboAuthCallback(params, callback));
    }

    @Override
    public void onShareEnd(ShareParameter params, ShareCallback callback) {
        params.setOauthTitle("");
        // The dialog is given the web authorization URL built by getShareTag, with an empty title.
        params.setOauthUrl(getShareTag());
        OAuthDialog oAuthDialog = new OAuthDialog(getContext(), params, this, callback);
        // Any exception from showing the dialog is logged and not rethrown, so doShare still
        // returns true.
        try {
            oAuthDialog.show();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public boolean isAsyncShare() {
        // True when the stored token is currently valid, whether or not the app is installed.
        return SinaTokenStore.readAccessToken(getContext()).isSessionValid();
    }

    public boolean resolveThumb() {
        return PackageUtil.isPackageInstalled(getContext(), "com.sina.weibo");
    }

    @Override
    public boolean isPlatformSupported(String url) {
        // Success requires both error and error_code to be absent. A redirect that carries only
        // error_description still goes to onComplete.
        Bundle values = Utility.parseUrl(url);

        String error = values.getString("error");
        String error_code = values.getString("error_code");
        String error_des = values.getString("error_description");

        boolean isSuccess = true;
        WeiboAuthListener listener = new SinaAuthListener(SinaShare.this);

        if (error == null && error_code == null) {
            listener.onComplete(values);
        } else {
            isSuccess = false;
            // The redirect error fields are wrapped in a WeiboAuthException, so SinaAuthListener
            // handles them like an SDK error.
            listener.onWeiboException(new WeiboAuthException(error_code, error, error_des));
        }
        return isSuccess;
    }

    @Override
    protected boolean useDefaultTitle() {
        return false;
    }

    @Override
    public void fillParams(ShareParameter params) {
        String title = params.getString("title");
        String content = params.getString("content");
        String shareUrl = params.getString("shareUrl");
        String adWord = params.getString("adWord");
        String adUrl = params.getString("adUrl");
        Bitmap imgThumb = (Bitmap) params.getParam("imgThumb");

        if(imgThumb != null){
            int size = ShareUtils.getBitmapByteSize(imgThumb);
            // A picture over 5 * 1024 * 1024 = 5,242,880 bytes, as measured by
            // ShareUtils.getBitmapByteSize, is scaled to exactly 1000 by 1000 without filtering,
            // ignoring its aspect ratio. The original is recycled and only the scaled copy is
            // kept.
            if (size > 5 * 1024 * 1024) {
                Bitmap bitmap = Bitmap.createScaledBitmap(imgThumb, 1000, 1000, false);
                if (!imgThumb.isRecycled()) {
                    imgThumb.recycle();
                }
                imgThumb = bitmap;
            }
        }
        StringBuilder sb = new StringBuilder();
        appendSegment(sb, title);
        appendSegment(sb, content);
        appendSegment(sb, shareUrl);
        appendSegment(sb, adWord);
        appendSegment(sb, adUrl);
        // Text over 140 chars is cut in two stages: first from the end of content, then, if still
        // too long, from the end of title. For example, 200 chars with a 40-char content gives an
        // overflow of 60, capped at 40, so content becomes empty. If the rebuild is still 20 over,
        // the title loses its last 20 chars. shareUrl, adWord and adUrl are never cut, so the
        // result can stay above 140.
        if (sb.length() > 140) {
            int overflow = sb.length() - 140;
            overflow = Math.min(content.length(), overflow);
            content = content.substring(0, content.length() - overflow);
            sb = new StringBuilder();
            appendSegment(sb, title);
            appendSegment(sb, content);
            appendSegment(sb, shareUrl);
            appendSegment(sb, adWord);
            appendSegment(sb, adUrl);
            if (sb.length() > 140) {
                overflow = sb.length() - 140;
                overflow = Math.min(title.length(), overflow);
                title = title.substring(0, title.length() - overflow);
                sb = new StringBuilder();
                appendSegment(sb, title);
                appendSegment(sb, content);
                appendSegment(sb, shareUrl);
                appendSegment(sb, adWord);
                appendSegment(sb, adUrl);
            }
        }
        params.setSharePic(imgThumb);
        params.setText(sb.toString());
    }

    @Override
    public String getShareTag() {
        // Builds the web authorization URL with the same redirect and scope as onShareStart. It
        // asks for a token directly (response_type token) and identifies the app by its package
        // name and the signature hash from Utility.getSign.
        String appId = ShareUtils.getAppId("sina", "");
        ShareParameter parameter = new ShareParameter();
        parameter.putParam("client_id", appId);
        parameter.putParam("redirect_uri", "https://api.weibo.com/oauth2/default.html");
        parameter.putParam("scope",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        parameter.putParam("response_type", "token");
        parameter.putParam("display", "mobile");

        String packageName = getContext().getPackageName();
        String key_hash = Utility.getSign(getContext(), packageName);
        parameter.putParam("packagename", packageName);
        parameter.putParam("key_hash", key_hash);

        String tag = "https://open.weibo.cn/oauth2/authorize?"
                + parameter.encodeParams();
        return tag;
    }

    @Override
    public boolean doShare(ShareParameter params, ShareCallback callback) {
        // Returns true on both paths, since neither one completes the share here.
        if (resolveThumb()) {
            onShareStart(params, callback);
        } else {
            onShareEnd(params, callback);
        }
        return true;
    }

    @Override
    public void onFinish(ShareParameter params) {
        if (resolveThumb()) {
            sendMultiMessage();
        } else {
            // Only one background post runs at a time across all instances; a second request while
            // sharing is set only shows a toast.
            if (sharing) {
                BrivoViaClientApplication.getInstance().showToast(getContext().getString(R.string.sharing));
            } else {
                sharing = true;
                shareInBackground();
            }
        }
    }

    /**
     * The flag is static, so all instances share it. onFinish sets it. shareInBackground clears it
     * on an exception or an invalid token, and SinaRequestListener clears it when the request
     * ends.
     */
    public static boolean sharing = false;

    private void shareInBackground() {
        BrivoViaClientApplication.getInstance().showAnimationsToastRes(R.string.sharing_in_background, -1, 0, 0);
        Oauth2AccessToken accessToken = SinaTokenStore.readAccessToken(getContext());
        SinaStatusApi sinaStatusAPI = new SinaStatusApi(accessToken);
        // With no valid token the flag is reset and nothing is posted, with no message beyond the
        // earlier background toast.
        if (accessToken != null && accessToken.isSessionValid()) {
            try {
                Bitmap imgThumb = params.getSharePic();
                // A missing or recycled picture falls back to a text-only update.
                if(imgThumb != null && !imgThumb.isRecycled()){
                    sinaStatusAPI.upload(params.getText(), imgThumb, null, null, requestListener);
                }else{
                    sinaStatusAPI.update(params.getText(),  null, null, requestListener);
                }
            } catch (Exception e) {
                Logger.error(e);
                // Clearing the flag here lets the next onFinish try again instead of showing the
                // sharing toast.
                sharing = false;
            }
        } else {
            sharing = false;
        }
    }


    private void sendMultiMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = params.getText();
        weiboMessage.textObject = textObject;

        Bitmap imgThumb = params.getSharePic();
        ImageObject imageObject = new ImageObject();
        // The in-memory bitmap is preferred. Otherwise the "imageLocalPath" param is sent as a
        // file path, and with neither the message carries text only.
        if(imgThumb != null && !imgThumb.isRecycled()){
            imageObject.setImageObject(params.getSharePic());
            weiboMessage.imageObject = imageObject;
        }else{
            String localPath = (String) params.getParam("imageLocalPath");
            if(!TextUtils.isEmpty(localPath)){
                imageObject.imagePath = localPath;
                weiboMessage.imageObject = imageObject;
            }
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        shareApi.sendRequest(request);
    }

    @Override
    public String getThumbUrl() {
        // Only null is checked, so an empty imgUrl is returned as is instead of falling back to
        // iconUrl.
        if (params.getString("imgUrl") != null) {
            return params.getString("imgUrl");
        } else if (params.getString("iconUrl") != null) {
            return params.getString("iconUrl");
        } else {
            return null;
        }
    }

    public static void handleIntent(Intent intent, IWeiboHandler.Response response) {
        // Only intents with the SDK request action are passed on, and only once a constructor has
        // created shareApi.
        if ("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equals(intent.getAction())) {
            if (shareApi != null) {
                shareApi.handleWeiboResponse(intent, response);
            }
        }
    }

    public static void onWeiboResponse(BaseResponse baseResp) {
        // Only errCode 0 is acted on, by notifying the bridge that a share happened; every other
        // code is ignored.
        switch (baseResp.errCode) {
            case 0:
                BridgeDispatcher.sendInterestMessage(true, "share");
                break;
        }
    }
}
