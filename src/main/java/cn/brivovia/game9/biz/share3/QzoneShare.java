/*
 * Shares text and an optional local image to a fixed external publishing activity through an
 * ACTION_SEND intent. isAsyncShare reports whether the target package is installed. doShare covers
 * only the other outcome: it shows a "not installed" toast, logs a "sharefail" stat and returns
 * false. fillParams caps the title and builds the combined text. onFinish later reads that text
 * and the local image path from the instance params, launches the intent, logs the send stat,
 * recycles the share picture and reports the share.
 */
package cn.brivovia.game9.biz.share3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.PackageUtil;

import java.io.File;

public class QzoneShare extends ShareAction {

    public QzoneShare(Activity context, ShareParameter params) {
        super(context, params);
    }

    @Override
    public boolean doShare(ShareParameter params, ShareCallback callback) {
        BrivoViaClientApplication.getInstance().showToast(getContext().getString(R.string.no_installed_app));
        String tag = "" + getUrl();
        StatManager.getInstance().addStat("sharefail", tag, "1", null);
        return false;
    }

    @Override
    public void onFinish(ShareParameter params) {
        // The image path and the text come from the instance field params, not from the argument.
        String imagePath = this.params.getImageLocalPath();
        Uri uri = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // The file is exposed through FileProvider under the authority "package name +
            // .cropfiles". The path must lie in a directory that provider is configured for, or
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".cropfiles", new File(imagePath));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("com.qzone",
                "com.qzone.ui.operation.QZonePublishMoodActivity");
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving activity read the content URI attached
        // as EXTRA_STREAM, and NEW_TASK starts it in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Intent.EXTRA_TEXT, this.params.getText());
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        intent.setType("image/*");
        getContext().startActivity(intent);
        onCleanup();
        String url = "";
        url += getUrl();
        if ("".equals(this.params.getString("from"))) {
            url = "" + getUrl();
        }
        if ("".equals(this.params.getString("from"))) {
            url = "" + getUrl();
        }
        StatManager.getInstance().addStat("btn_sharesend", url, null, null);
        this.params.recycleSharePic();
        reportShare();
    }

    @Override
    public boolean isAsyncShare() {
        return resolveThumb();
    }

    public boolean resolveThumb() {
        return PackageUtil.isPackageInstalled(getContext(), "com.qzone");
    }

    @Override
    protected boolean useDefaultTitle() {
        return true;
    }

    @Override
    public void fillParams(ShareParameter params) {
        String title = params.getString("title");
        // A title over 200 chars keeps only its first 200; for example, a 250-char title keeps
        // chars 0 to 199. The capped title is also written back as "title".
        if (title.length() > 200) {
            title = title.substring(0, 200);
        }
        String shareUrl = params.getString("shareUrl");
        String adWord = params.getString("adWord");
        String adUrl = params.getString("adUrl");
        String content = params.getString("content");
        Bitmap imgThumb = (Bitmap) params.getParam("imgThumb");

        StringBuilder sb = new StringBuilder();
        appendSegment(sb, title);
        appendSegment(sb, content);
        appendSegment(sb, shareUrl);
        appendSegment(sb, adWord);
        appendSegment(sb, adUrl);
        // When the joined text exceeds 600 chars, the overflow is cut from the end of content,
        // capped at content's length. For example, 700 chars with a 300-char content gives an
        // overflow of 100, so content keeps its first 200 chars. If content is shorter than the
        // overflow it becomes empty, and the rebuilt text can still exceed 600.
        if (sb.length() > 600) {
            // Shorten the content; the title is left out of the rebuilt text
            int overflow = sb.length() - 600;
            overflow = Math.min(content.length(), overflow);
            content = content.substring(0, content.length() - overflow);
            sb = new StringBuilder();
            appendSegment(sb, content);
            appendSegment(sb, shareUrl);
            appendSegment(sb, adWord);
            appendSegment(sb, adUrl);

        }
        params.putParam("title", title);
        params.setSharePic(imgThumb);
        params.setText(sb.toString());
    }

    @Override
    public String getThumbUrl() {
        // TextUtils.isEmpty treats null and "" alike, so an empty imgUrl falls through to iconUrl,
        // and null is returned when both are empty.
        if (!TextUtils.isEmpty(params.getString("imgUrl"))) {
            return params.getString("imgUrl");
        } else if (!TextUtils.isEmpty(params.getString("iconUrl"))) {
            return params.getString("iconUrl");
        } else {
            return null;
        }
    }
}
