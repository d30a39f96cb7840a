package cn.brivovia.game9.lib.datadroid.network;

import java.util.Map;

/**
 * Result of a connection: the response headers (the null key holds the status line) and the body.
 */
public final class ConnectionResult {

    public final Map<String, ?> a;

    public final String b;

    public ConnectionResult(Map<String, ?> headers, String body) {
        a = headers;
        b = body;
    }
}
