/*
 * Builds and hands out one shared DefaultHttpClient. getClient creates it lazily under the class
 * lock through initClient. initClient sets timeouts, protocol settings and the connection pool,
 * plugs in the "easy" cookie policy and the retry handler, and stores the client in the singleton.
 * The user agent string is built once and cached in a static field.
 */
package cn.brivovia.game9.lib.net;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder;

import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory
{
    private static HttpClientFactory instance;
    private static String userAgent;

    private DefaultHttpClient client;

    /**
     * Assigns instance before its client exists, which is why getClient also tests
     * instance.client. It is only reached from the synchronized getClient.
     */
    private static void initClient()
    {
        instance = new HttpClientFactory();
        final RetryHandler retryHandler_ = new RetryHandler();
        HttpParams httpParams = new BasicHttpParams();

        // Connect and read timeouts are 3000 ms each. Stale-connection checking is off, so pooled
        // connections are reused without being probed first.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 3000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "utf-8");
        HttpProtocolParams.setUserAgent(httpParams, buildUserAgent(false));
        HttpProtocolParams.setUseExpectContinue(httpParams, false);

        // The pool allows 6 connections in total, and PerRouteLimit also allows 6 per route, so a
        // single host can take the whole pool.
        ConnManagerParams.setMaxTotalConnections(httpParams, 6);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new PerRouteLimit());

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only plain http on port 80 is registered with the connection manager.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(clientConnectionManager, httpParams);

        CookieSpecFactory easyCookieSpecFactory = new EasyCookieSpecFactory();
        defaultHttpClient.getCookieSpecs().register("easy", easyCookieSpecFactory);
        // Selects the spec registered on the line above, so response cookies go through
        // EasyCookieSpec.
        defaultHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");

        instance.client = defaultHttpClient;
        instance.client.setHttpRequestRetryHandler(retryHandler_);
    }

    private HttpClientFactory()
    {
    }

    public synchronized static DefaultHttpClient getClient()
    {
        if (instance == null || instance.client == null)
        {
            initClient();
        }
        return instance.client;
    }

    private static String buildUserAgent(boolean isRefresh)
    {
        // Builds the string once and then reuses it. Passing true forces a rebuild, which
        // initClient never does.
        if (userAgent == null || isRefresh)
        {
            userAgent = UserAgentBuilder.build(BrivoViaClientApplication.getInstance());
        }
        return userAgent;
    }
}
