/*
 * Callback that gets an Integer result code together with untyped data.
 */
package cn.brivovia.game9.biz.account.request;

public interface ResultCallback {
    void onResult(Integer code, Object data);
}
