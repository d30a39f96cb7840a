/*
 * Shares to QQ. isAsyncShare reports whether the QQ package is installed, and fillParams stores
 * the joined title, content and link text. onFinish builds an ACTION_SEND intent aimed only at
 * that package. With sendAsImage and a local image path it sends the image as a FileProvider URI
 * with read permission; otherwise it sends the text. doShare shows the no-app toast and records a
 * failure stat.
 */
package cn.brivovia.game9.biz.share3;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.PackageUtil;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;

/**
 * Shares to a QQ friend through the QQ app's send intent: the text with its link, or, for a
 * screenshot share, the image.
 */
public class QQShare extends ShareAction {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final boolean sendAsImage;

    public QQShare(Activity context, ShareParameter params, boolean sendAsImage) {
        super(context, params);
        this.sendAsImage = sendAsImage;
    }

    @Override
    public boolean isAsyncShare() {
        // Depends only on whether QQ is installed; the no-app toast is shown by doShare.
        return PackageUtil.isPackageInstalled(getContext(), QQ_PACKAGE);
    }

    @Override
    protected boolean useDefaultTitle() {
        return true;
    }

    @Override
    public void fillParams(ShareParameter params) {
        params.setText(GenericShare.resolveShareUrls(params));
    }

    @Override
    public String getThumbUrl() {
        // Text shares have no thumbnail. Image shares prefer imgUrl and fall back to iconUrl when
        // imgUrl is empty.
        if (!sendAsImage) {
            return null;
        }
        return !TextUtils.isEmpty(params.getString("imgUrl")) ? params.getString("imgUrl") : params.getString("iconUrl");
    }

    @Override
    protected boolean doShare(ShareParameter params, ShareCallback callback) {
        BrivoViaClientApplication.getInstance().showToast(getContext().getString(R.string.no_installed_app));
        StatManager.getInstance().addStat("sharefail", "all_all_" + getUrl(), "1", null);
        return false;
    }

    @Override
    protected void onFinish(ShareParameter params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to QQ, so no chooser appears.
        intent.setPackage(QQ_PACKAGE);
        // NEW_TASK lets startActivity work from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String imagePath = this.params.getImageLocalPath();
        // An image share with no local path falls back to sending the text.
        if (sendAsImage && !TextUtils.isEmpty(imagePath)) {
            intent.setType("image/*");
            // The authority is the app's package name plus ".cropfiles" and must match a
            // FileProvider declared with that authority.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".cropfiles", new File(imagePath)));
            // Without this grant, the receiving app could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, this.params.getText());
        }
        try {
            getContext().startActivity(intent);
            // The stat and reportShare run only when startActivity returns normally, which
            // confirms hand-off to QQ, not that a message was sent.
            StatManager.getInstance().addStat("btn_sharesend", "" + getUrl(), null, null);
            reportShare();
        } catch (Exception e) {
            Logger.warn(e);
            // Failure here shows share_failed, unlike doShare's no_installed_app toast.
            BrivoViaClientApplication.getInstance().showToast(getContext().getString(R.string.share_failed));
            StatManager.getInstance().addStat("sharefail", "all_all_" + getUrl(), "1", null);
        }
    }
}
