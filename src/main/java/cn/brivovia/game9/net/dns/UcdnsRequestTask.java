/*
 * Background task that sends one lookup request over HTTP and reports the outcome to its listener.
 * It expects the endpoint URL in params[0] and the hostname in params[1]. postRequest POSTs the
 * hostname, reads the body on HTTP 200, and calls onSuccess for a non-empty body or onError
 * otherwise. Both callbacks run on the background thread. The task always returns null, so results
 * arrive only through the listener.
 */
package cn.brivovia.game9.net.dns;

import android.text.TextUtils;

import cn.brivovia.game9.lib.net.HttpClientFactory;
import cn.brivovia.game9.lib.util.BackgroundTask;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class UcdnsRequestTask extends BackgroundTask {

    private UcdnsCallback listener;

    @Override
    protected Object doInBackground(Object... params) {
        // Copies the arguments into a String array, which throws ArrayStoreException if any
        // argument is not a String.
        return postRequest(Arrays.copyOf(params, params.length, String[].class));
    }
    
    /**
     * Must be set before the task runs. When it is null, both callbacks are skipped.
     */
    public void setListener(UcdnsCallback listener) {
        this.listener = listener;
    }
    
    protected String postRequest(String... params) {
        InputStream inputStream = null;
        String result = null;
        HttpEntity entity = null;
        boolean succeeded = false;
        Logger.debug("UCDNSHelper# request to ucdns originUrl: " + params[0]);

        try {
            HttpPost httpRequest = new HttpPost(params[0]);
            httpRequest.addHeader("User-Agent", "ExampleWeb");
            byte[] searchStr = null;
            // For the hostname "biz.example" the body is the UTF-8 bytes of "1|biz.example".
            searchStr = ("1|" + params[1]).getBytes("utf-8");
            httpRequest.setHeader("Content-Type", "binary/octet-stream");
            httpRequest.setEntity(new ByteArrayEntity(searchStr));
            HttpResponse response = HttpClientFactory.getClient().execute(httpRequest);
            if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                inputStream = entity.getContent();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // Reads in 1024-byte chunks until read returns 0 or -1.
                while ((len = inputStream.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                result = baos.toString();
                Logger.debug("UCDNSHelper# onComplete result: " + result);
                if (!TextUtils.isEmpty(result)) {
                    if (listener != null) {
                        // If onSuccess throws, the catch below leaves succeeded false, so onError
                        // is called afterwards for the same task.
                        listener.onSuccess(UcdnsRequestTask.this, result);
                    }
                    succeeded = true;
                }
            }
        } catch (Exception e) {
            Logger.warn("UCDNSHelper# errror " + e);
        } finally {
            // Both the stream and the entity are released on every path, and before onError is
            // called.
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(inputStream);
            IoUtils.releaseEntity(entity);
        }

        // 请求失败或结果为空时，在释放资源后通知出错
        if (!succeeded && listener != null) {
            listener.onError(UcdnsRequestTask.this);
        }

        return null;
    }

}
