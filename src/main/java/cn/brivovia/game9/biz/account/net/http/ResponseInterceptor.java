/*
 * Replaces a gzip-encoded response entity with a GzipHttpEntity wrapper.
 */
package cn.brivovia.game9.biz.account.net.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks a gzip body through GzipHttpEntity.
 */
class ResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // A response with no entity, or an entity with no Content-Encoding, is left untouched.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding == null) {
            return;
        }
        for (HeaderElement element : encoding.getElements()) {
            // A Content-Encoding value may list several elements. Any element named gzip, in any
            // case, triggers unpacking.
            if (element.getName().equalsIgnoreCase("gzip")) {
                response.setEntity(new GzipHttpEntity(entity));
                // Returns after the first match so the entity is wrapped once only.
                return;
            }
        }
    }
}
