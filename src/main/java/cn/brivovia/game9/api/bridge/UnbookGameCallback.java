/*
 * Relays the server's unfollow result for an UnbookGameTask to
 * BrivoViaClientJSBridge.onFollowResult. It reuses the task's web view together with the captured
 * stat info, game id, package name and callback id.
 */
package cn.brivovia.game9.api.bridge;

import cn.brivovia.game9.biz.download.callback.StatusListener;

class UnbookGameCallback implements StatusListener {
    final Object statInfo;
    final UnbookGameTask task;
    final String callbackId;
    final int gameId;
    final String packageName;

    UnbookGameCallback(UnbookGameTask task, Object statInfo, int gameId, String packageName, String callbackId) {
        this.task = task;
        this.statInfo = statInfo;
        this.gameId = gameId;
        this.packageName = packageName;
        this.callbackId = callbackId;
    }

    @Override
    public void onStatusChanged(int status, String message) {
        // A status change reports success with the later boolean false; onError below reports
        // failure with it true. In both cases the status code is passed through and the message is
        // ignored.
        BrivoViaClientJSBridge.onFollowResult(true, this.statInfo, this.gameId, this.packageName, false, this.task.webView, this.callbackId, status);
    }

    @Override
    public void onError(int status, String message) {
        BrivoViaClientJSBridge.onFollowResult(false, this.statInfo, this.gameId, this.packageName, true, this.task.webView, this.callbackId, status);
    }
}
