/*
 * Callbacks that a ListenerActivity invokes as it is created, started, stopped and destroyed.
 */
package cn.brivovia.game9.biz.crop;

public interface LifecycleListener {
    void onActivityDestroyed(ListenerActivity listenerActivity);

    void onActivityStopped(ListenerActivity listenerActivity);

    void onActivityStarted(ListenerActivity listenerActivity);

    void onActivityCreated(ListenerActivity listenerActivity);
}
