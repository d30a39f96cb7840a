/*
 * Base class for one share channel: it checks the network, completes the share parameters with
 * defaults, short URLs and a thumbnail, then lets the subclass share them. With isAsyncShare true,
 * share shows a loading dialog and runs PrepareShareTask, whose prepareShareParams blocks on a
 * download and short-URL requests before FinishShareTask hides the dialog and calls onFinish;
 * otherwise doShare runs at once. Short URLs come back through this object's own RequestListener
 * callbacks, which wake the waiting thread through the shared lock and the shortUrl field.
 * Thumbnail paths, bitmaps and short URLs are kept in the ShareParameter cache so a later
 * preparation with the same parameters can reuse them.
 */
package cn.brivovia.game9.biz.share2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.SpinningDialog;
import cn.brivovia.game9.biz.image.ImageDecoder;
import cn.brivovia.game9.biz.image.ScaleMode;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.io.File;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the RequestListener for its own short-URL requests, so their results land in this
 * instance's shortUrl field.
 */
public abstract class ShareAction implements cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {

    /**
     * Must be an Activity whenever the loading dialog is used, because showLoading casts it.
     */
    public Context context;
    public ShareParameter params;
    /**
     * Created on the first showLoading and reused after that; hideLoading does nothing while it is
     * still null.
     */
    private SpinningDialog loadingDialog = null;

    /* 短链接请求回调与等待线程之间的同步锁 */
    private Object lock = new Object();

    /**
     * Result slot written by onRequestFinished and read by shortenUrl after its wait; it is reset
     * to null before each request so an earlier answer is not reused.
     */
    private String shortUrl = null;

    /**
     * Only getUrl and setUrl touch this field; shortenUrl reassigns its own parameter, not this.
     */
    protected String url;

    /***
     * @param activity 必需为Activity, 用于显示等待对话框.
     * @param params
     */
    public ShareAction(Activity activity, ShareParameter params) {
        this.context = activity;
        this.params = params;
    }

    /***
     * 
     * @param callback
     * @return
     */
    public boolean share(ShareCallback callback) {
        // Returns false without sharing when the network is down. On the asynchronous path it
        // returns true as soon as preparation is queued and the callback is not passed on, so the
        // outcome is reported only through onFinish. On the synchronous path the result is
        // doShare's and no parameter preparation happens here.
        if (!isNetworkAvailable()) {
            return false;
        }

        boolean ret = true;
        if (isAsyncShare()) {
            showLoading();
            ThreadPools.runOnPool(new PrepareShareTask(this));
        } else {
            ret = doShare(params, callback);
        }
        return ret;
    }

    public void onShareStart(ShareParameter params, ShareCallback callback) {

    }

    public void onShareEnd(ShareParameter params, ShareCallback callback) {

    }

    public boolean isNetworkAvailable() {
        if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
            // The toast is shown here, so a false result from share has already been explained to
            // the user.
            BrivoViaClientApplication.getInstance().showToast(context.getString(R.string.network_unavailable));
            return false;
        }
        return true;
    }

    /**
     * 准备好分享参数
     */
    public void prepareShareParams() {

        // Blocks on the thumbnail download and URL shortening, which is why the asynchronous path
        // runs it on a pool thread. Defaults are written back before resolveShareUrls, which reads
        // shareUrl from the parameters; the title default applies only when useDefaultTitle allows
        // it, while content and shareUrl always get one.
        String title = params.getString("title");
        if (useDefaultTitle() && TextUtils.isEmpty(title)) {
            title = context.getString(R.string.share_title_default);

        }
        String content = params.getString("content");
        if (TextUtils.isEmpty(content)) {
            content = context.getString(R.string.share_content_default);
        }

        String shareUrl = params.getString("shareUrl");
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = context.getString(R.string.share_url_default);
        }
        
        params.putParam("title", title);
        params.putParam("content", content);
        params.putParam("shareUrl", shareUrl);

        // Thumbnail first, then URLs, then fillParams, so the subclass sees imgThumb,
        // imageLocalPath and any short URLs already in place.
        resolveThumb();
        resolveShareUrls(params);

        fillParams(params);
    }

    /**
     * The long URLs double as cache keys: the cache maps each long URL to its short form, so a
     * cached short URL skips the request. If shortening fails, shortenUrl returns the long URL,
     * which is then cached under itself, so later calls reuse it without asking again.
     */
    private void resolveShareUrls(ShareParameter params) {
        String shareUrlKey = params.getString("shareUrl");
        String adUrlKey = params.getString("adUrl");

        String shareShortUrl = null, adShortUrl = null;

        // A non-String cache entry is logged; any lookup not yet done stays null and that URL is
        // requested again.
        try {
            shareShortUrl = (String) params.getCache(shareUrlKey);
            adShortUrl = (String) params.getCache(adUrlKey);
        } catch (ClassCastException e) {
            Logger.logException(e);
        }

        if (TextUtils.isEmpty(shareShortUrl) && !TextUtils.isEmpty(shareUrlKey)) {
            Logger.logDebug("Share#share url cache is empty", new Object[0]);
            shareShortUrl = shortenUrl(shareUrlKey);
        }

        if (!TextUtils.isEmpty(shareShortUrl)) {
            params.putParam("shareUrl", shareShortUrl);
            params.putCache(shareUrlKey, shareShortUrl);
        }

        // adUrl is optional; with no adUrl parameter nothing is requested for it.
        if (TextUtils.isEmpty(adShortUrl) && !TextUtils.isEmpty(adUrlKey)) {
            adShortUrl = shortenUrl(adUrlKey);
        }

        if (!TextUtils.isEmpty(adShortUrl)) {
            params.putParam("adUrl", adShortUrl);
            params.putCache(adUrlKey, adShortUrl);
        }

    }

    /***
     * 填充分享参数完毕后的回调.<br>
     */
    protected abstract void onFinish(ShareParameter params);

    /***
     * 
     * @param params
     *            已经填充了数据的分享参数. 已经进行了短域名和缩略图解析
     */
    public abstract void fillParams(ShareParameter params);

    /***
     * 分享是否是异步的. 如果分享内容需要异步下载缩略图等耗时操作, 通过此方法告诉父类将调用onFinish.<br>
     * 
     * @return
     */
    public abstract boolean isAsyncShare();

    /**
     * Synchronous share used by share when isAsyncShare is false; its return value becomes share's
     * return value.
     */
    protected abstract boolean doShare(ShareParameter params, ShareCallback callback);

    /**
     * Read only in prepareShareParams; when false, an empty title stays empty instead of taking
     * the default.
     */
    protected abstract boolean useDefaultTitle();

    public Context getContext() {
        return context;
    }

    /**
     * 得到缩略图的下载路径
     * 
     * @return
     */
    public abstract String getThumbUrl();

    /**
     * 对应的分享渠道标记, 默认为null.
     * 
     * @return
     */
    public String getShareTag() {
        return null;
    }

    /**
     * 某些业态是否不允许某些分享渠道.
     */
    public boolean isPlatformSupported(String tag) {
        return true;
    }

    public void onCleanup() {

    }

    public void onParamsReady(ShareParameter params) {

    }

    /**
     * Reuses one dialog per action and shows it only if hidden, so repeated calls do not stack
     * dialogs.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new SpinningDialog((Activity) context);
        }
        loadingDialog.setMessage(context.getString(R.string.share_wait_message));
        loadingDialog.showIfHidden();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissIfShowing();
        }
    }

    /**
     * The cache holds two links: thumbUrl to a local file path, and that path to its decoded
     * Bitmap. A cached path skips the download; a missing or recycled bitmap is decoded again from
     * the file, scaled to fit within 1500 by 1500.
     */
    private void resolveThumb() {

        String thumbUrl = getThumbUrl();
        if (!TextUtils.isEmpty(thumbUrl)) {

            Bitmap thumb = null;
            String localPath = null;

            try {
                localPath = (String) params.getCache(thumbUrl);
                thumb = (Bitmap) params.getCache(localPath);
            } catch (ClassCastException e) {
                Logger.logException(e);
            }

            boolean isThumbOK = !TextUtils.isEmpty(localPath);

            if (!isThumbOK) { // 本地无文件时才从网络获取
                String photoName = URI.create(thumbUrl).getPath();
                photoName = photoName.substring(photoName.lastIndexOf('/') + 1);// 得到图片本名
                localPath = IoUtils.newStringBuilder().append(GameUtil.getImageDir(BrivoViaClientApplication.getInstance()).toString())
                        .append("/" + System.currentTimeMillis() + "_").append(photoName).toString();

                // Blocks until the download ends; its boolean result decides whether the path is
                // used and cached below.
                isThumbOK = BrivoViaClientApplication.getInstance().getStatsCollector().downloadFile(thumbUrl, localPath);

            } else {
                Logger.logDebug("Share#thumb has cache!", new Object[0]);
            }

            // A cached path is not re-downloaded, so the file is checked before decoding; if it no
            // longer exists no thumbnail is decoded.
            if ((thumb == null || thumb.isRecycled()) && isThumbOK) {
                File photo = new File(localPath);
                if (photo.exists()) {
                    Uri uri = Uri.fromFile(photo);
                    thumb = ImageDecoder.loadScaled(context, uri, 1500, 1500, ScaleMode.FIT);
                }
            }

            if (thumb != null) {
                params.putParam("imgThumb", thumb);
                params.putCache(localPath, thumb);
            }

            // The path is recorded only after a cache hit or a successful download, so a failed
            // download leaves imageLocalPath unset and is tried again next time.
            if (isThumbOK) {
                params.setImageLocalPath(localPath);
                params.putCache(thumbUrl, localPath);
            }
        }

    }

    /**
     * Sends the request while holding lock, then waits up to 30 seconds. If the callback arrives
     * on another thread it cannot notify before the wait starts, because it needs the same lock,
     * which wait releases. A timeout, an error or an interrupt leaves shortUrl empty, and the
     * given URL is returned unchanged.
     */
    private String shortenUrl(String url) {
        synchronized (lock) {
            // Cleared so that a value left from an earlier request is not mistaken for this one's
            // answer.
            shortUrl = null;
            BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createShortUrlRequest(url), this);
            try {
                lock.wait(1000 * 30);
            } catch (InterruptedException e) {

            }
            if (!TextUtils.isEmpty(shortUrl)) {
                Logger.logDebug("ShortUrl# before=" + url, new Object[0]);
                // Only the local parameter changes here; the url field is untouched.
                url = shortUrl;
                Logger.logDebug("ShortUrl# after=" + url, new Object[0]);

            }
            return url;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onRequestFinished(Request req, Bundle data) {

        switch (req.getRequestType()) {
        case 6601: {
            String jsonString = data.getString("shortUrl");
            JSONObject jObject = IoUtils.parseJsonObject(jsonString);
            JSONArray array = jObject.optJSONArray("list");
            shortUrl = array.optString(0, "");
            synchronized (lock) {
                lock.notifyAll();
            }
            break;
        }

        default:
            break;
        }
    }

    @Override
    public void onRequestError(Request req, Bundle data, int statusCode, int errorType) {
        // Wakes the waiting shortenUrl at once instead of after the 30-second timeout; shortUrl
        // stays null, so the long URL is kept.
        switch (req.getRequestType()) {
        case 6601: {
            synchronized (lock) {
                lock.notifyAll();
            }
            break;
        }

        default:
            break;
        }

    }

    /**
     * Joins non-empty values with " ,": appending a, then an empty value, then b to an empty
     * builder gives "a ,b"; empty or null values add nothing, not even the separator.
     */
    protected static final void appendSegment(StringBuilder sb, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append((sb.length() > 0 ? " ," : "") + value);
        }
    }

    /**
     * 汇报分享行为
     */
    public void reportShare() {
        // Sends the same share interest message that shareByPlatform sends after a plain-text
        // share.
        BridgeDispatcher.sendInterestMessage(true, "share");
    }
}
