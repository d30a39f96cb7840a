/*
 * Callback handed to share after a token error. A reject calls share again on the same SinaShare,
 * reached through the listener, with no callback, while an accept runs the empty onCancelled.
 */
package cn.brivovia.game9.biz.share3;

import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;

class RetryAuthCallback implements ShareCallback{
    final SinaRequestListener listener;
    RetryAuthCallback(SinaRequestListener listener){
        this.listener = listener;
    }

    @Override
    public void onAccept(Object o) {
        onCancelled((ShareParameter) o);
    }

    @Override
    public void onReject(Object o) {
        retryAuth((ShareParameter) o);
    }

    public void retryAuth(ShareParameter parameter) {
        listener.sinaShare.share((ShareCallback) null);
    }

    public void onCancelled(ShareParameter parameter) {

    }
}
