/*
 * Receives progress, completion and failure from ApiClient.download; onError gets null for non-200
 * replies.
 */
package cn.brivovia.game9.api.request;

public interface DownloadListener {
	void onProgress(long downloadedBytes, long totalBytes);

	void onComplete();

	void onError(Exception e);
}
