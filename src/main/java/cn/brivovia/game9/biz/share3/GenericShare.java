/*
 * Share action for the generic channel. fillParams stores the joined title, content and link as
 * the share text, and onFinish sends that text through GameUtil.shareText. A true result records a
 * btn_sharesend stat and reports the share; a false one shows the no-app toast and records a
 * sharefail stat. Network and async checks always return true.
 */
package cn.brivovia.game9.biz.share3;

import android.app.Activity;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;

/**
 * The "more" channel: hands the share text to the system chooser (ACTION_SEND).
 */
public class GenericShare extends ShareAction {

    public GenericShare(Activity context, ShareParameter params) {
        super(context, params);
    }

    /**
     * Title, content and link joined with " ,", empty parts left out; no length limit.
     */
    public static String resolveShareUrls(ShareParameter params) {
        StringBuilder sb = new StringBuilder();
        appendSegment(sb, params.getString("title"));
        appendSegment(sb, params.getString("content"));
        appendSegment(sb, params.getString("shareUrl"));
        return sb.toString();
    }

    @Override
    public boolean isNetworkAvailable() {
        return true;
    }

    @Override
    public boolean isAsyncShare() {
        return true;
    }

    @Override
    protected boolean useDefaultTitle() {
        return true;
    }

    @Override
    public void fillParams(ShareParameter params) {
        // The same joined text is used by the other share channels, which call this static method
        // too.
        params.setText(resolveShareUrls(params));
    }

    @Override
    public String getThumbUrl() {
        return null;
    }

    @Override
    protected boolean doShare(ShareParameter params, ShareCallback callback) {
        // Sends nothing and returns false; the only sending code is in onFinish.
        return false;
    }

    @Override
    protected void onFinish(ShareParameter params) {
        // The text comes from this.params, the instance's own parameters, not from the params
        // argument.
        if (GameUtil.shareText((Activity) getContext(), this.params.getText())) {
            StatManager.getInstance().addStat("btn_sharesend", "" + getUrl(), null, null);
            reportShare();
        } else {
            BrivoViaClientApplication.getInstance().showToast(getContext().getString(R.string.no_installed_app));
            // The failure stat prefixes the url with all_all_ and passes "1" as its value.
            StatManager.getInstance().addStat("sharefail", "all_all_" + getUrl(), "1", null);
        }
    }
}
