/*
 * Activity base class that relays its create, start, stop and destroy lifecycle events to
 * registered LifecycleListener objects. Listeners are held in one list owned by the activity. Each
 * callback runs after the matching Activity superclass method has finished, and listeners are
 * called in the order they were added.
 */
package cn.brivovia.game9.biz.crop;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

abstract class ListenerActivity extends Activity {
    /**
     * Raw list of LifecycleListener objects; addListener keeps it free of duplicates.
     */
    private final ArrayList listeners;

    ListenerActivity() {
        super();
        this.listeners = new ArrayList();
    }

    public void addListener(LifecycleListener lifecycleListener) {
        // Adding the same listener twice is ignored, so each listener receives an event at most
        // once.
        if (!this.listeners.contains(lifecycleListener)) {
            this.listeners.add(lifecycleListener);
        }
    }

    public void removeListener(LifecycleListener lifecycleListener) {
        this.listeners.remove(lifecycleListener);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The list is walked with its fail-fast iterator, so listeners must not add or remove
        // listeners from inside a callback.
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((LifecycleListener) iterator.next()).onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((LifecycleListener) iterator.next()).onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((LifecycleListener) iterator.next()).onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((LifecycleListener) iterator.next()).onActivityStopped(this);
        }
    }
}
