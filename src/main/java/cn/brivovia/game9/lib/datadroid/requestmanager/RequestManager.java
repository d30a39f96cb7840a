/*
 * Sends each request to a request service at most once while it is running, and relays the result
 * to that request's listeners on the main thread. execute either attaches the listener to a
 * receiver that is already waiting for an equal request, or registers a new RequestReceiver in
 * inProgress and starts the service with the request and the receiver. When the service sends the
 * result back, the receiver drops its entry from inProgress and calls every listener it holds at
 * that moment. The inProgress monitor guards both the map and each receiver's listener list.
 */
package cn.brivovia.game9.lib.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import cn.brivovia.game9.lib.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends requests to a request service and hands each outcome to the listeners of that request on
 * the main thread. An equal request still in progress is not sent again; the new listener joins it.
 */
public abstract class RequestManager {

    /**
     * Holds the application context rather than the caller's, so the manager can outlive any
     * single activity that created it.
     */
    private final Context context;
    private final Class<? extends RequestService> serviceClass;
    /**
     * Maps each running request to its receiver. Lookups use Request's equals and hashCode, so two
     * separate objects that compare equal share one service call. Entries are removed only when a
     * result arrives.
     */
    private final HashMap<Request, RequestReceiver> inProgress = new HashMap<Request, RequestReceiver>();

    protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
        this.context = context.getApplicationContext();
        this.serviceClass = serviceClass;
    }

    /**
     * Executes the request; listener may be null when nobody waits for the outcome.
     */
    public final void execute(Request request, RequestListener listener) {
        // The lookup, the put and startService all happen under one lock, so two threads executing
        // equal requests cannot both start the service.
        synchronized (inProgress) {
            RequestReceiver receiver = inProgress.get(request);
            if (receiver != null) {
                receiver.addListener(listener);
                return;
            }
            receiver = new RequestReceiver(request);
            receiver.addListener(listener);
            // The entry is registered before the service starts, so a later execute of an equal
            // request joins it instead of sending a duplicate.
            inProgress.put(request, receiver);
            Intent intent = new Intent(context, serviceClass);
            // The receiver travels inside the intent as a Parcelable, and the service answers
            // through it.
            intent.putExtra(RequestService.EXTRA_RECEIVER, receiver);
            intent.putExtra(RequestService.EXTRA_REQUEST, request);
            context.startService(intent);
        }
    }

    /**
     * Stops the listener from hearing about any request still in progress.
     */
    public final void removeListener(RequestListener listener) {
        synchronized (inProgress) {
            // Only running requests are affected. A listener registered with none of them is
            // simply not found.
            for (RequestReceiver receiver : inProgress.values()) {
                receiver.removeListener(listener);
            }
        }
    }

    /**
     * One receiver exists per running request and owns that request's listeners. Its list is only
     * read or changed while the inProgress lock is held.
     */
    private final class RequestReceiver extends ResultReceiver {

        private final Request request;
        private final List<RequestListener> listeners = new ArrayList<RequestListener>();

        RequestReceiver(Request request) {
            // Posting to the main looper makes onReceiveResult, and so every listener callback,
            // run on the main thread, whatever thread the service sends from.
            super(new Handler(Looper.getMainLooper()));
            this.request = request;
        }

        void addListener(RequestListener listener) {
            // Null and repeated listeners are skipped, so executing the same request twice with
            // the same listener still gives only one callback.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        void removeListener(RequestListener listener) {
            listeners.remove(listener);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            List<RequestListener> targets;
            // Removing the entry first means an execute arriving after this point starts a fresh
            // request rather than joining one that has already finished.
            synchronized (inProgress) {
                inProgress.remove(request);
                // Listeners are called on a copy outside the lock, so a listener may call execute
                // or removeListener from its callback without changing the list being iterated.
                targets = new ArrayList<RequestListener>(listeners);
            }
            for (RequestListener listener : targets) {
                if (resultCode == RequestService.SUCCESS_CODE) {
                    listener.onRequestFinished(request, resultData);
                } else {
                    // The status code and error type come from the Bundle that
                    // RequestService.error built. A missing key reads as 0.
                    listener.onRequestError(request, resultData, resultData.getInt(RequestService.EXTRA_STATUS_CODE),
                            resultData.getInt(RequestService.EXTRA_ERROR_TYPE));
                }
            }
        }
    }
}
