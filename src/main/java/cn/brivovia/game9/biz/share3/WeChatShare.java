/*
 * Shares a page link or a local image to WeChat, either to the timeline (toTimeline true) or to a
 * friend chat. The constructor creates and registers the WeChat API handle that both send methods
 * use. fillParams trims the title, text and URL, shrinks an oversized thumbnail, and copies the
 * URL and title into the download-url and game-name slots that the send methods read. onFinish
 * picks the path by toTimeline; each path builds a message, sends it and logs a stat when the send
 * is accepted. doShare only reports that WeChat is missing.
 */
package cn.brivovia.game9.biz.share3;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.PackageUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.j;

/**
 * The Tencent WeChat Share Action.
 */
public class WeChatShare extends ShareAction {
    private IWXAPI wxApi;
    private boolean toTimeline;// 是否分享到朋友圈
    /**
     * When true, both send paths send the file at the parameters' local image path instead of a
     * webpage link with a title and description.
     */
    private boolean sendAsImage = false;

    /**
     * Uses the app id from ShareUtils, with a placeholder default, and registers it so the handle
     * can send requests; this constructor leaves toTimeline false, so a friend chat is the target.
     */
    public WeChatShare(Activity context, ShareParameter params) {
        super(context, params);
        String wxAppId = ShareUtils.getAppId("wechat", "YOUR_WECHAT_APP_ID");

        wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    public WeChatShare(Activity context, ShareParameter params, boolean toTimeline,
           boolean sendAsImage) {
        this(context, params);
        this.toTimeline = toTimeline;
        this.sendAsImage = sendAsImage;
    }

    @Override
    public boolean isAsyncShare() {
        // Async sharing is offered only when the WeChat package is installed.
        return resolveThumb();
    }

    public boolean resolveThumb() {
        return PackageUtil.isPackageInstalled(getContext(), "com.tencent.mm");
    }

    @Override
    protected boolean useDefaultTitle() {
        return true;
    }

    @Override
    public void fillParams(ShareParameter params) {
        String title = params.getString("title");
        // A title over 341 characters keeps its first 170, text over 341 keeps 341, and a URL over
        // 3413 keeps 3413; for example, 400-character text becomes 341.
        if (title.length() > 341) {
            title = title.substring(0, 170);
        }
        String text = params.getString("content");
        if (text.length() > 341) {
            text = text.substring(0, 341);
        }
        String url = params.getString("shareUrl");
        if (url.length() > 3413) {
            url = url.substring(0, 3413);
        }
        Bitmap thumb = (Bitmap) params.getParam("imgThumb");
        // 缩略图压缩，微信限制在32KB以内
        if (thumb != null && ShareUtils.getBitmapByteSize(thumb) > 32768) {
            // A thumbnail over 32768 bytes is replaced by a scaled 100x100 copy and the original
            // is recycled, so the old bitmap must not be reused afterwards.
            Bitmap resizedThumb = Bitmap.createScaledBitmap(thumb, 100, 100, false);
            if (!thumb.isRecycled()) {
                thumb.recycle();
            }
            thumb = resizedThumb;
        }

        params.putParam("title", title);
        params.setText(text);
        params.putParam("shareUrl", url);
        params.setSharePic(thumb);

        // The send methods read the link and title from these slots, so they are filled only after
        // the trimmed values are stored.
        params.setShareDownloadUrl(params.getString("shareUrl"));
        params.setGameName(params.getString("title"));
    }

    private boolean shareToTimeline(ShareParameter params) {
        WXMediaMessage msg = new WXMediaMessage();
        if(sendAsImage){
            msg = new WXMediaMessage();
            WXImageObject imgObj = new WXImageObject();
            imgObj.imagePath = params.getImageLocalPath();
            // 设置消息体
            msg.mediaObject = imgObj;
        }else{
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = params.getShareDownloadUrl();
            msg.description = params.getText();
            msg.title = params.getGameName();
            msg.mediaObject = webpage;
        }
        // 设置缩略图
        Bitmap bitmap = params.getSharePic();
        // A missing or recycled bitmap is skipped, so the message is then sent without a
        // thumbnail.
        if (bitmap != null && !bitmap.isRecycled()) {
            msg.thumbData = com.tencent.mm.sdk.b.c.a(bitmap, true);
        }

        j req = new j();
        req.a_3 = appendTimestamp("img");
        req.b = msg;
        req.c = 1;
        // The stat is logged only when sendReq accepts the request; a "from" of "activity" yields
        // "fxfsy_all_hd_pyq", and any other value yields "fxfsy_all_all_pyq".
        boolean isShareSuc = wxApi.sendReq(req);
        if (isShareSuc) {
            String trackKey = "self".equals(this.params.getString("from")) ? "fxfsy_all_all_pyq" : "fxfsy_all_all_pyq";
            trackKey = "activity".equals(this.params.getString("from")) ? "fxfsy_all_hd_pyq" : trackKey;
            StatManager.getInstance().addStat("btn_sharesend", trackKey, null, null);
        }
        return isShareSuc;
    }

    private boolean shareToFriend(ShareParameter params) {
        WXMediaMessage msg = new WXMediaMessage();
        if(sendAsImage){
            WXImageObject imgObj = new WXImageObject();
            imgObj.imagePath = params.getImageLocalPath();
            // 设置消息体
            msg.mediaObject = imgObj;
        }else{
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = params.getShareDownloadUrl();
            msg.description = params.getText();
            msg.title = params.getGameName();
            msg.mediaObject = webpage;
        }

        // 设置缩略图
        Bitmap bitmap = params.getSharePic();
        if (bitmap != null && !bitmap.isRecycled()) {
            msg.thumbData = com.tencent.mm.sdk.b.c.a(bitmap, true);
        }

        j req = new j();
        req.a_3 = appendTimestamp("img");
        req.b = msg;
        req.c = 0;
        boolean isShareSuc = wxApi.sendReq(req);
        // Same rule as the timeline path: "activity" logs "fxfsy_all_hd_wxhy", and anything else
        // logs "fxfsy_all_all_wxhy".
        if (isShareSuc ) {
            String trackKey = "self".equals(this.params.getString("from")) ? "fxfsy_all_all_wxhy" : "fxfsy_all_all_wxhy";
            trackKey = "activity".equals(this.params.getString("from")) ? "fxfsy_all_hd_wxhy" : trackKey;
            StatManager.getInstance().addStat("btn_sharesend", trackKey, null, null);
        }
        return isShareSuc;
    }

    /**
     * Builds the request tag, e.g. "img" followed by the current milliseconds; a null prefix
     * yields the milliseconds alone.
     */
    private String appendTimestamp(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }

    @Override
    public String getThumbUrl() {
        return params.getString("iconUrl") != null ? params.getString("iconUrl")
                : params.getString("imgUrl") != null ? params.getString("imgUrl")
                : null;
    }

    @Override
    public void onFinish(ShareParameter params) {
        if (toTimeline) {
            shareToTimeline(this.params);
        } else {
            shareToFriend(this.params);
        }
    }

    @Override
    protected boolean doShare(ShareParameter params, ShareCallback callback) {
        BrivoViaClientApplication.getInstance().showToast(getContext().getString(R.string.no_installed_app));
        this.params.recycleSharePic();
        String key = "all_all_" + (toTimeline ? "pyq" : "wxhy");
        StatManager.getInstance().addStat("sharefail", key, "1", null);
        return false;
    }
}
