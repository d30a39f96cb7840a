/*
 * Holder that NetworkConnection.connect fills with getHeaderFields and the decoded body text; the
 * constructor keeps the given map as is.
 */
package cn.brivovia.game9.lib.datadroid.network;

import java.util.Map;

/**
 * Result of a connection: the response headers (the null key holds the status line) and the body.
 */
public final class ConnectionResult {

    public final Map<String, ?> headers;

    public final String body;

    public ConnectionResult(Map<String, ?> headers, String body) {
        this.headers = headers;
        this.body = body;
    }
}
