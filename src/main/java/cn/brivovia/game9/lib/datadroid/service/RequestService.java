/*
 * Runs each started request on a fixed thread pool and reports the outcome through the
 * ResultReceiver carried in the intent. onStartCommand counts the request and queues it. A worker
 * calls handleIntent, which picks the Operation by request type and sends either its Bundle or an
 * error Bundle. onRequestDone then decrements the count and stops the service once nothing is
 * pending. The count and the last start id are shared between the main thread and the workers
 * under the service's own monitor.
 */
package cn.brivovia.game9.lib.datadroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Request service: runs the operation of each started request on a pool of getMaxThreads() threads and sends
 * its Bundle, or the error, back through the request's ResultReceiver. Stops itself when idle.
 */
public abstract class RequestService extends Service {

    public static final String EXTRA_REQUEST = "cn.brivovia.game9.lib.datadroid.extra.request";
    public static final String EXTRA_RECEIVER = "cn.brivovia.game9.lib.datadroid.extra.receiver";
    public static final String EXTRA_ERROR_TYPE = "cn.brivovia.game9.lib.datadroid.extra.errorType";
    public static final String EXTRA_STATUS_CODE = "cn.brivovia.game9.lib.datadroid.extra.statusCode";

    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE = -1;

    public static final int ERROR_TYPE_CONNECTION = 1;
    public static final int ERROR_TYPE_DATA = 2;

    /**
     * Created in onCreate and shut down in onDestroy. getMaxThreads is read only once, when the
     * pool is built.
     */
    private ExecutorService executor;
    /**
     * Counts requests that have been started but not yet finished.
     */
    private int pendingCount = 0;
    private int lastStartId = 0;

    /**
     * Largest number of requests run at the same time.
     */
    protected abstract int getMaxThreads();

    /**
     * A new operation for the request type, or null when the type is unknown.
     */
    public abstract Operation createOperation(int requestType);

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newFixedThreadPool(getMaxThreads());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Uses the same monitor as onRequestDone, so the count and the start id change together.
        synchronized (this) {
            pendingCount++;
            lastStartId = startId;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleIntent(intent);
                } finally {
                    onRequestDone();
                }
            }
        });
        // When the system kills the service, it is not recreated to redeliver the requests it was
        // running.
        return START_NOT_STICKY;
    }

    private synchronized void onRequestDone() {
        pendingCount--;
        // stopSelf with the newest start id does nothing if a later start has already been
        // delivered. For example, starts 1 and 2 both finish and call stopSelf(2), but a start 3
        // queued meanwhile keeps the service alive.
        if (pendingCount == 0) {
            stopSelf(lastStartId);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Request request = intent.getParcelableExtra(EXTRA_REQUEST);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        // A request missing from the intent sends nothing back, so its listeners are never called
        // and its entry stays in the manager's map.
        if (request == null) {
            return;
        }
        try {
            Operation operation = createOperation(request.getRequestType());
            // An unknown request type is reported as a data error through the same path as one
            // thrown by an operation.
            if (operation == null) {
                throw new DataException("No operation for request type " + request.getRequestType());
            }
            send(receiver, SUCCESS_CODE, operation.execute(this, request));
        } catch (ConnectionException ex) {
            Logger.warn(ex);
            send(receiver, ERROR_CODE, error(ERROR_TYPE_CONNECTION, ex.getStatusCode()));
        } catch (DataException ex) {
            Logger.warn(ex);
            send(receiver, ERROR_CODE, error(ERROR_TYPE_DATA, 0));
        } catch (RuntimeException ex) {
            Logger.warn(ex);
            send(receiver, ERROR_CODE, error(ERROR_TYPE_DATA, 0));
        }
    }

    /**
     * Uses the keys RequestManager reads when it calls onRequestError.
     */
    private static Bundle error(int errorType, int statusCode) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ERROR_TYPE, errorType);
        bundle.putInt(EXTRA_STATUS_CODE, statusCode);
        return bundle;
    }

    private static void send(ResultReceiver receiver, int resultCode, Bundle data) {
        if (receiver != null) {
            receiver.send(resultCode, data);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
