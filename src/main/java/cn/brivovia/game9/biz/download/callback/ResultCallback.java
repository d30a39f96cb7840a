/*
 * Single-method callback receiving an untyped Object; both implementations here cast it to
 * Boolean.
 */
package cn.brivovia.game9.biz.download.callback;

public interface ResultCallback {
	void onResult(Object resultContent);
}
