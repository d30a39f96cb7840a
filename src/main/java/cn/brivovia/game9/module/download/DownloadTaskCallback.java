/*
 * Events that one HttpTask run reports in order: onWaiting; then, for each attempt, onStart and
 * about one onProgress per second; onSpeedReset and onRetry before each retry; and finally
 * onSuccess or onError, or no final event after a stop.
 */
package cn.brivovia.game9.module.download;

/**
 * 下载任务的回调，由HttpTask在下载线程中调用
 */
public interface DownloadTaskCallback {
    void onWaiting();

    void onStart(long downloadedBytes, long fileLength);

    void onProgress(long downloadedBytes, long fileLength, int downloadSpeed);

    void onSpeedReset();

    void onRetry(int retryCount, int secondsRemain);

    void onSuccess(long downloadedBytes, long fileLength, int totalRetry);

    void onError(long downloadedBytes, Throwable e, int totalRetry);
}
