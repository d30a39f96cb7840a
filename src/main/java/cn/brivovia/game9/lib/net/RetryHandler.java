/*
 * Retries a failed request after any I/O error until it has been executed 5 times, whatever the
 * exception type or request.
 */
package cn.brivovia.game9.lib.net;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler
{
    public boolean retryRequest(IOException exception, int executionCount,
            HttpContext context)
    {
        if (executionCount >= 5)
        {
            return false;
        }

        return true;
    }
}
