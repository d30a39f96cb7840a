/*
 * Handles the result of the background status post started by SinaShare.shareInBackground. Both
 * outcomes recycle the thumbnail and the share picture and clear the static SinaShare.sharing
 * flag, so a later post can start. Success shows a toast and reports the share. An error whose
 * code starts with 213 clears the stored token and calls share again with a RetryAuthCallback; any
 * other error shows a failure toast.
 */
package cn.brivovia.game9.biz.share3;

import android.graphics.Bitmap;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.weibo.SinaTokenStore;
import cn.brivovia.game9.biz.weibo.WeiboErrorResponse;
import cn.brivovia.game9.lib.util.BitmapUtils;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

class SinaRequestListener implements RequestListener{
    final SinaShare sinaShare;
    SinaRequestListener(SinaShare sinaShare){
        this.sinaShare = sinaShare;
    }
    @Override
    public void onComplete(String s) {
        BrivoViaClientApplication.getInstance().showToast(sinaShare.getContext().getString(R.string.share_succeed));
        Bitmap imgThumb = (Bitmap)sinaShare.params.getParam("imgThumb");
        BitmapUtils.recycleBitmap(imgThumb);
        BitmapUtils.recycleBitmap(sinaShare.params.getSharePic());
        SinaShare.sharing = false;

        sinaShare.reportShare();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // If the parse result is null, errorCode stays null and the generic failure branch runs.
        WeiboErrorResponse errorResponse = WeiboErrorResponse.parse(e.getMessage());
        Bitmap imgThumb = (Bitmap)sinaShare.params.getParam("imgThumb");
        BitmapUtils.recycleBitmap(imgThumb);
        BitmapUtils.recycleBitmap(sinaShare.params.getSharePic());
        String errorCode = errorResponse == null ? null : errorResponse.errorCode;
        // Error codes starting with 213 clear the stored token and authorize again
        if (errorCode != null && errorCode.startsWith("213")) {
            BrivoViaClientApplication.getInstance().showToast(errorResponse.error
                    + "," + sinaShare.getContext().getString(R.string.auth_again));
            SinaTokenStore.clear(sinaShare.getContext());
            // The flag is cleared before share runs again, so onFinish does not treat the retry as
            // a post still in progress. Both bitmaps were already recycled above, so if the retry
            // reaches shareInBackground, its isRecycled check sends text only.
            SinaShare.sharing = false;
            sinaShare.share(new RetryAuthCallback(this));
        } else {
            SinaShare.sharing = false;
            BrivoViaClientApplication.getInstance().showToast(sinaShare.getContext().getString(R.string.share_failed));
        }
    }
}
