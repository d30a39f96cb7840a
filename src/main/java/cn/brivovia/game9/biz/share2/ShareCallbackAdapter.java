/*
 * Links ShareCallback to a ShareAction: onAccept casts its data to ShareParameter and does nothing
 * more, while onReject starts the action's share again with no callback, ignoring the new
 * parameters passed in.
 */
package cn.brivovia.game9.biz.share2;

final class ShareCallbackAdapter implements ShareCallback {

    final ShareAction action;

    ShareCallbackAdapter(ShareAction action) {
        this.action = action;
    }

    @Override
    public void onAccept(Object data) {
        onDismiss((ShareParameter) data);
    }

    @Override
    public void onReject(Object data) {
        retryShare((ShareParameter) data);
    }

    public void retryShare(ShareParameter newParams) {
        action.share((ShareCallback) null);
    }

    public void onDismiss(ShareParameter newParams) {
    }
}
