package cn.brivovia.game9.api.bridge.xhr;

import android.webkit.WebView;

import cn.brivovia.game9.lib.net.HttpClientFactory;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.Closeable;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Sends the owner's request as a form-encoded POST and passes the outcome to the owner's
 * methods with the web view.
 */
class XhrPostTask implements Runnable {
    final String postBody;
    final WebView webView;
    final XhrRequest owner;

    XhrPostTask(XhrRequest xhrRequest, String body, WebView webView) {
        this.owner = xhrRequest;
        this.postBody = body;
        this.webView = webView;
    }

    @Override
    public void run() {
        HttpEntity httpEntity = null;
        InputStream inputStream = null;
        try {
            StringEntity stringEntity = new StringEntity(this.postBody);
            stringEntity.setContentType("application/x-www-form-urlencoded");
            ((HttpPost) this.owner.request).setEntity(stringEntity);
            HttpResponse response = HttpClientFactory.getClient().execute(this.owner.request);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            // Any status other than 200 goes to finishWithStatus with the reason phrase, and the body is
            // not read but consumed.
            if (statusCode != 200) {
                httpEntity = response.getEntity();
                this.owner.finishWithStatus(this.webView, statusCode, statusLine.getReasonPhrase());
                return;
            }
            this.owner.notifyHeadersReceived(this.webView, response, statusLine);
            httpEntity = response.getEntity();
            inputStream = httpEntity.getContent();
            this.owner.notifyResponse(this.webView, statusLine.getStatusCode(), statusLine.getReasonPhrase(), this.owner.readStream(inputStream));
        } catch (Exception e) {
            Logger.log(e);
            // An aborted request is only logged. Other failures go to finishWithStatus as status 500
            // with the exception message.
            if (!this.owner.request.isAborted()) {
                this.owner.finishWithStatus(this.webView, 500, e.getMessage());
            }
        } finally {
            // Runs on every path, including the non-200 return, where inputStream is still null.
            IoUtils.closeQuietly((Closeable) inputStream);
            this.owner.consumeEntity(httpEntity);
        }
    }
}
