/*
 * Implements the native side of a JS XMLHttpRequest for a WebView: open builds a GET, POST or HEAD
 * request, and send serves it from cache, from a mapped local file or over HTTP. State changes go
 * to JS as JSON through XMLHttpRequest.setProperties, carrying id, readyState, status and text.
 * send answers from BufferPool when a jycache-time header is set and a value is cached. Otherwise
 * relative URLs are resolved against the page, and file URLs are read through the URL mapping,
 * synchronously or on a pool thread. Everything else runs as an XhrHttpTask. Every path ends by
 * freeing requestId in XMLHttpRequestDispatcher, and abort sets a flag that suppresses later
 * responses.
 */
package cn.brivovia.game9.api.bridge.xhr;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.cache.BufferPool;
import cn.brivovia.game9.module.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ajax请求，处理get、post和head请求
 */
public class XhrRequest {

    /**
     * xhr 请求ID
     */
    int requestId;

    /**
     * Read without locking by send, XhrHttpTask and notifyResponse; abort sets it under this
     * object's lock.
     */
    boolean aborted;

    /**
     * Takes the values 0 after construction, 1 after send, and 4 after a final response or
     * finishWithStatus; abort uses it to skip aborting a finished request.
     */
    private int readyState;

    /**
     * Stays null when open gets an unsupported method.
     */
    HttpRequestBase request;

    /**
     * Set by parseCharset; readStream falls back to UTF-8 while this is null.
     */
    private String charset;

    /**
     * Only affects local file reads; network requests always run on the pool.
     */
    private boolean async;

    /**
     * 原始的请求URL
     */
    private final String url;

    public XhrRequest(int id, String url) {
        readyState = 0;
        this.requestId = id;
        this.url = url;
    }

    /**
     * 创建请求并设置请求头
     *
     * @param webView
     * @param method
     * @param url
     * @param async
     */
    public void open(WebView webView, String method, String url, boolean async, String userAgent, String referer, String cookie) {
        this.async = async;

        // 构造请求目标，并且解析可能的错误
        createRequest(webView, method, url);

        // 设置请求的属性
        if (request != null) {
            if (userAgent != null) {
                request.setHeader("User-Agent", userAgent);
            }
            if (referer != null) {
                request.setHeader("Referer", referer);
            }
            if (cookie != null) {
                request.setHeader("Cookie", cookie);
            }

        }

    }

    /**
     * The URL is encoded before URI.create. An unsupported method such as PUT reports 405 to JS at
     * once and leaves request null.
     */
    private void createRequest(WebView webView, String method, String url) {
        URI uri = URI.create(IoUtils.encodeUrl(url));
        if ("GET".equalsIgnoreCase(method)) {
            request = new HttpGet(uri);
        } else if ("POST".equalsIgnoreCase(method)) {
            request = new HttpPost(uri);
        } else if ("HEAD".equalsIgnoreCase(method)) {
            request = new HttpHead(uri);
        } else {
            finishWithStatus(webView, 405, "Method Not Allowed");
        }
    }

    /**
     * Error replies omit responseText. The request id is freed even when building the JSON fails.
     */
    void finishWithStatus(WebView webView, int status, String statusText) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", requestId);
            json.put("readyState", 4);
            json.put("status", status);
            json.put("statusText", statusText);
            notifyJs(webView, json.toString());
        } catch (JSONException e) {
            Logger.warn(e);
        } finally {
            XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
        }
        readyState = 4;
    }

    public void send(final WebView webView) {
        // 表示open已经通知过了
        readyState = 1;
        Logger.debug("%s send start", "XHR#");
        // A null request means open already failed and reported 405, so send only releases the id.
        if (request == null) {
            XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
            return;
        }
        Logger.debug("%s send, request not null", "XHR#");
        // 如果配置了缓存时间，用URL 作为key获取是否有缓存内容
        int cacheTime = getCacheTime();
        String cacheKey = null;
        BufferPool cache = BrivoViaClientApplication.getInstance().getStatDispatcher();
        // A cache time of 0 or less means no cache key, so no lookup happens and nothing is stored
        // after reading.
        if (cacheTime > 0) {
            cacheKey = url;
            String cacheValue = cache.getValue(cacheKey);
            // An empty cached string counts as a miss.
            if (!TextUtils.isEmpty(cacheValue)) {
                Logger.debug("%s send, match cache", "XHR#");
                try {
                    notifyResponse(webView, 200, "OK", cacheValue);
                    XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
                    return;
                } catch (Exception e) {
                    Logger.error(e);
                    // 重新请求
                }
            }
        }

        Logger.debug("%s send, no cache", "XHR#");
        // 处理本地文件读取
        String scheme = request.getURI().getScheme();
        boolean xhr1 = scheme == null && webView.getUrl().startsWith("http");
        boolean xhr2 = scheme == null && webView.getUrl().startsWith("file");
        if (xhr1 || xhr2) {
            try {
                URI uri = new URI(webView.getUrl()).resolve(request.getURI().getPath());
                request.setURI(uri);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // Relative URLs under a file page are read locally, just like explicit file URLs, even
        // though the URI was already replaced above.
        if ("file".equals(scheme) || xhr2) {
            // 同步或者异步读取文件
            if (async) {
                // 异步
                ThreadPools.runOnPool(new LocalFileReadTask(this, cacheKey, cache, cacheTime, webView));
            } else {
                // 同步
                readLocalFile(cacheKey, cache, cacheTime, webView);
            }
        } else {
            Logger.debug("%s send, not local file", "XHR#");
            // An abort before dispatch frees the id without queuing an HTTP task.
            boolean aborted = this.aborted;
            if (aborted) {
                XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
                return;
            }
            // 如果不是请求本地文件
            ThreadPools.runOnPool(new XhrHttpTask(this, webView, cacheKey, cache, cacheTime));

        }
    }

    /**
     * 读取本地文件
     *
     * @param cacheKey
     * @param cache
     * @param cacheTime
     */
    void readLocalFile(String cacheKey, BufferPool cache, int cacheTime, WebView webView) {
        // The file path comes from the URL mapping applied to the URI path. Each line is
        // re-terminated with a newline, so a file lacking a final newline gains one. An empty file
        // yields "" and is not cached.
        BufferedReader in = null;
        try {
            // 用真实URL映射本地文件，读取并回调
            String path = BrivoViaClientApplication.getInstance().getUrlMapping()
                    .toLocalPath(request.getURI().getPath());
            in = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            String responseText = buffer.toString();
            // 读取到了内容，则缓存
            if (cacheKey != null && responseText.length() > 0) {
                cache.put(cacheKey, responseText, cacheTime, true);
            }
            notifyResponse(webView, 200, "OK", responseText);
        } catch (Exception e) {
            Logger.error(e);
            // Any read failure, including a missing file, becomes status 500 with the exception
            // message.
            finishWithStatus(webView, 500, e.getMessage());
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(in);
            XMLHttpRequestDispatcher.freeXMLHttpRequestObject(webView, requestId);
        }
    }

    /**
     * 获取缓存时间
     *
     * @return
     */
    private int getCacheTime() {
        // The jycache-time header gives the cache time. A non-numeric value is logged and treated
        // as 0, which disables caching.
        Header header = request.getFirstHeader("jycache-time");
        if (header != null) {
            try {
                return Integer.parseInt(header.getValue());
            } catch (NumberFormatException e) {
                Logger.error(e);
            }
        }

        return 0;
    }

    /**
     * 请求是POST的时候，在后台线程处理提交的数据
     *
     * @param postData
     */
    public void cacheOnPost(final WebView webView, final String postData) {
        // Only POST requests start an XhrPostTask; for other methods, or when open failed, the
        // data is ignored.
        if (request != null && "POST".equals(request.getMethod().toUpperCase())) {
            ThreadPools.runOnPool(new XhrPostTask(this, postData, webView));
        }
    }

    void notifyResponse(WebView webView, int status, String statusText, String responseText) throws JSONException {
        // Once aborted, the final response is dropped, so JS never sees readyState 4 for that
        // request.
        if (aborted) {
            return;
        }
        JSONObject json = new JSONObject();
        json.put("id", requestId);
        json.put("readyState", 4);
        json.put("status", status);
        json.put("statusText", statusText);
        json.put("responseText", responseText);
        notifyJs(webView, json.toString());
        readyState = 4;
    }

    String readStream(InputStream in) throws IOException {
        // 简便起见，直接读取内容就行了，不涉及进度等
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Reads in 8 KB chunks until read returns 0 or -1; the whole body is held in memory.
        while ((len = in.read(buffer)) > 0) {
            baos.write(buffer, 0, len);
        }
        return new String(baos.toByteArray(), charset != null ? charset : "UTF-8");
    }

    void consumeResponse(HttpResponse response) {
    }

    /**
     * 通知响应头收到，需要通知的内容：id, readyState, status, statusText, headers
     *
     * @param webView
     * @param response
     * @param statusLine
     */
    void notifyHeadersReceived(WebView webView, HttpResponse response, StatusLine statusLine) throws JSONException {
        // JSONObject.put replaces earlier values, so for repeated header names only the last value
        // reaches JS.
        Header[] allHeaders = response.getAllHeaders();
        JSONObject jsonHeaders = new JSONObject();
        for (Header header : allHeaders) {
            jsonHeaders.put(header.getName(), header.getValue());
        }
        JSONObject json = new JSONObject();
        json.put("id", requestId);
        json.put("readyState", 2);
        json.put("status", statusLine.getStatusCode());
        json.put("statusText", statusLine.getReasonPhrase());
        json.put("headers", jsonHeaders);
        notifyJs(webView, json.toString());
    }

    /**
     * 设置请求的关联信息
     *
     * @param key
     * @param value
     */
    public void setHeader(String key, String value) {
        // 禁止修改host
        if (!"host".equalsIgnoreCase(key)) {
            request.setHeader(key, value);
        }
    }

    public void parseCharset(String contentType) {
        // contentType is in the format of MIME type, e.g. text/html;charset=utf8
        StringTokenizer tokenizer = new StringTokenizer(contentType, ";=");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.trim().equalsIgnoreCase("charset")) {
                if (tokenizer.hasMoreTokens()) {
                    charset = tokenizer.nextToken().trim();
                }
            }
        }
    }

    private void notifyJs(WebView webView, String prop) {
        // The cast requires the WebView to be a BrowserTab; any other WebView throws
        // ClassCastException.
        JsBridgeDispatcher.sendCallbackRaw((BrowserTab) webView, "XMLHttpRequest.setProperties", prop);
    }

    void consumeEntity(HttpEntity entity) {
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                Logger.warn(e);
            }
        }
    }

    /**
     * 取消
     */
    public void abort() {
        // The lock makes the check and the abort atomic with respect to other abort calls. A
        // request already at readyState 4 is not aborted, though the flag still blocks later
        // notifications.
        synchronized (this) {
            aborted = true;
            if (readyState != 4 && !request.isAborted()) {
                request.abort();
            }

        }
    }
}
