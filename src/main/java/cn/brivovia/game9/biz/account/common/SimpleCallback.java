/*
 * A single no-argument callback, called when some work is done.
 */
package cn.brivovia.game9.biz.account.common;

public interface SimpleCallback {
    /**
     * 回调方法
     */
    public abstract void onDone();

}
