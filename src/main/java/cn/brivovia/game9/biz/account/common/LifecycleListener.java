/*
 * Listener contract for an operation that can begin, finish or be cancelled.
 */
package cn.brivovia.game9.biz.account.common;

public interface LifecycleListener
{
    public abstract void onBegin();

    public abstract void onFinish();

    public abstract void onCancel();

}
