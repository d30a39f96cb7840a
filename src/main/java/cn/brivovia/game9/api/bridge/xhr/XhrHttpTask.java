/*
 * Sends the HTTP request held by an XhrRequest on a worker thread and reports the outcome to the
 * page through the owner's callbacks for the given WebView. A 200 response first notifies headers,
 * then reads the body, may store it in the BufferPool under cacheKey for cacheTime, and delivers
 * it. Any other status, or an exception, ends the request with a status and reason, except that an
 * aborted request returns without a callback. Stream and entity are released after each attempt,
 * and the request is freed from XMLHttpRequestDispatcher by requestId whenever run exits.
 */
package cn.brivovia.game9.api.bridge.xhr;

import android.os.SystemClock;
import android.webkit.WebView;

import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.lib.net.HttpClientFactory;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.module.log.Logger;

import java.io.Closeable;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

class XhrHttpTask implements Runnable {
    final XhrRequest owner;
    final WebView webView;
    final String cacheKey;
    final BufferPool cache;
    final int cacheTime;

    XhrHttpTask(XhrRequest owner, WebView webView, String cacheKey, BufferPool cache, int cacheTime) {
        this.owner = owner;
        this.webView = webView;
        this.cacheKey = cacheKey;
        this.cache = cache;
        this.cacheTime = cacheTime;
    }

    @Override
    public void run() {
        // Declared outside the loop so the inner finally can release whatever the attempt opened;
        // both stay null if it fails before a response arrives.
        HttpEntity entity = null;
        InputStream in = null;
        int times = 0;
        try {
            // The unencoded URL is kept so each attempt encodes from the original rather than from
            // a URI already rewritten by setURI.
            String originalUrl = owner.request.getURI().toString();
            do {
                times++;
                // A second pass returns at once, so at most one request is sent per run.
                if (times > 1) {
                    return;
                }
                // 先判断请求是否已经取消了
                boolean aborted = owner.aborted;
                if (aborted) {
                    return;
                }
                try {
                    // Parameters are encoded with the WebView's context before the URI is rebuilt;
                    // a malformed result throws and is reported as status 500 below.
                    String processedUrl = ApiClient.encodeParams(webView.getContext(), originalUrl);
                    URI uri = new URI(processedUrl);
                    owner.request.setURI(uri);
                    Logger.debug("%s send: %s ", "XHR#", owner.request.getURI());
                    HttpResponse httpResponse = HttpClientFactory.getClient().execute(owner.request);
                    StatusLine statusLine = httpResponse.getStatusLine();
                    Logger.debug("%s response status: %d ", "XHR#", statusLine.getStatusCode());
                    Logger.debug("%s content length: %s ", "XHR#", httpResponse.getFirstHeader("Content-Length"));
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        owner.consumeResponse(httpResponse);

                        // JS回调
                        owner.notifyHeadersReceived(webView, httpResponse, statusLine);

                        // 获取响应内容
                        entity = httpResponse.getEntity();
                        in = entity.getContent();
                        String content = owner.readStream(in);
                        Logger.debug("%s READ content length: %d ", "XHR#", content.length());
                        // 读取到了内容，则缓存
                        if (cacheKey != null && content.length() > 0) {
                            cache.put(cacheKey, content, cacheTime, true);
                        }
                        // 成功回调
                        owner.notifyResponse(webView, statusLine.getStatusCode(), statusLine.getReasonPhrase(), content);
                        return;
                    } else {
                        // On the first attempt this is always true, so a non-200 status goes to
                        // the page with its reason phrase; the entity is captured so the finally
                        // block consumes it.
                        if (times == 1) {
                            Logger.debug("%s reach retry max count, status: %d ", "XHR#", statusLine.getStatusCode());
                            entity = httpResponse.getEntity();
                            owner.finishWithStatus(webView, statusLine.getStatusCode(), statusLine.getReasonPhrase());
                            // 结束并通知
                            return;
                        }
                        Logger.debug("%s unknown status: %d ", "XHR#", statusLine.getStatusCode());
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    // An exception raised by an abort ends the task with no error callback.
                    if (owner.request.isAborted()) {
                        return;
                    }
                    // Any other failure reaches the page as status 500 with the exception message,
                    // which may be null.
                    if (times >= 1) {
                        owner.finishWithStatus(webView, 500, e.getMessage());
                        return;
                    }
                    // 重试
                    SystemClock.sleep(3000);
                } finally {
                    // Runs on every exit from the attempt, including the early returns, so the
                    // stream and entity are released even after a successful read.
                    IoUtils.closeQuietly((Closeable) in);
                    owner.consumeEntity(entity);
                }
            } while (true);
        } finally {
            // Frees this requestId whether the request succeeded, failed or was aborted.
            XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, owner.requestId);
        }
    }
}
