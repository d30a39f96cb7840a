/*
 * Provides empty implementations of every LifecycleListener callback, so a listener can override
 * only the lifecycle events it needs.
 */
package cn.brivovia.game9.biz.crop;

public class LifecycleAdapter implements LifecycleListener {
    @Override
    public void onActivityCreated(ListenerActivity listenerActivity) {
    }

    @Override
    public void onActivityDestroyed(ListenerActivity listenerActivity) {
    }

    @Override
    public void onActivityStarted(ListenerActivity listenerActivity) {
    }

    @Override
    public void onActivityStopped(ListenerActivity listenerActivity) {
    }
}
