package cn.brivovia.game9.lib.datadroid.requestmanager;

import android.os.Bundle;

/**
 * Receives the outcome of a request on the main thread.
 */
public interface RequestListener {

    /**
     * The request succeeded; resultData is the Bundle its operation returned.
     */
    void onRequestFinished(Request request, Bundle resultData);

    /**
     * The request failed. statusCode is the HTTP status of a connection error, 0 when there is
     * none; errorType is 1 for a connection error, 2 for a data error.
     */
    void onRequestError(Request request, Bundle resultData, int statusCode, int errorType);
}
