/*
 * Shares the title, content and share URL as an SMS text. fillParams joins them through
 * resolveShareUrls with a 70-char cap. onFinish opens a messaging app with that text, then logs a
 * send stat and reports the share. If no activity accepts the intent, it shows a "not installed"
 * toast and logs a "sharefail" stat instead.
 */
package cn.brivovia.game9.biz.share3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.stat.StatManager;

public class SmsShare extends ShareAction {


    public SmsShare(Activity context, ShareParameter params) {
        super(context, params);
    }

    @Override
    protected boolean doShare(ShareParameter params, ShareCallback callback) {
        // Returns false without doing anything; the intent is built only in onFinish.
        return false;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Reports the network as available in every case.
        return true;
    }

    @Override
    public boolean isAsyncShare() {
        return true;
    }

    @Override
    protected boolean useDefaultTitle() {
        return false;
    }

    @Override
    public void fillParams(ShareParameter params) {
        String text = resolveShareUrls(params);
        params.setText(text);
    }

    @Override
    public String getThumbUrl() {
        return null;
    }

    /**
     * Uses the same two-stage cut as SinaShare.fillParams, but with a 70-char cap and without
     * adWord and adUrl. For example, 100 chars with a 20-char content empties the content, and if
     * the text is still 10 over, the title loses its last 10 chars. shareUrl is never cut, so the
     * result can stay above 70.
     */
    public static String resolveShareUrls(ShareParameter params) {
        String title = params.getString("title");
        String shareUrl = params.getString("shareUrl");
        String content = params.getString("content");

        StringBuilder sb = new StringBuilder();
        appendSegment(sb, title);
        appendSegment(sb, content);
        appendSegment(sb, shareUrl);
        if (sb.length() > 70) {
            int overflow = sb.length() - 70;
            overflow = Math.min(content.length(), overflow);
            content = content.substring(0, content.length() - overflow);
            sb = new StringBuilder();
            appendSegment(sb, title);
            appendSegment(sb, content);
            appendSegment(sb, shareUrl);
            if (sb.length() > 70) {
                overflow = sb.length() - 70;
                overflow = Math.min(title.length(), overflow);
                title = title.substring(0, title.length() - overflow);
                sb = new StringBuilder();
                appendSegment(sb, title);
                appendSegment(sb, content);
                appendSegment(sb, shareUrl);
            }
        }

        return sb.toString();
    }

    @Override
    public void onFinish(ShareParameter params) {
        try {
            // From KitKat on, a plain-text ACTION_SEND is used, pinned to the default SMS package
            // when the platform reports one. Older versions view an "sms:" URI with the text in
            // the sms_body extra.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getContext());
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The text comes from the argument params, while the "from" checks below read the
                // instance field.
                sendIntent.putExtra(Intent.EXTRA_TEXT, params.getText());

                if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose
                // any app that support this intent.
                {
                    sendIntent.setPackage(defaultSmsPackageName);
                }

                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(sendIntent);
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:"));
                intent.putExtra("sms_body", params.getText());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }

            String tag = "";
            tag += getUrl();
            if ("self".equals(this.params.getString("from"))) {
                tag = "" + getUrl();
            }
            if ("activity".equals(this.params.getString("from"))) {
                tag = "" + getUrl();
            }
            StatManager.getInstance().addStat("btn_sharesend", tag, null, null);
            reportShare();
        } catch (ActivityNotFoundException e) {
            BrivoViaClientApplication.getInstance().showToast(getContext().getString(R.string.no_installed_app));
            String tag = "all_all_" + getUrl();
            StatManager.getInstance().addStat("sharefail", tag, "1", null);
        }

    }
}
