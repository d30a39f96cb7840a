/*
 * Listener receiving status changes and errors, each as an int code plus text.
 */
package cn.brivovia.game9.biz.download.callback;

public interface StatusListener {

	void onStatusChanged(int what, String msg);

	void onError(int what, String error);
	
}
