/*
 * Configures and runs one HTTP request: the setters only record options, and connect reads them
 * all at once. connect encodes params, puts them in the URL or a form body, sets headers, writes
 * any payload, checks the status and reads the answer, which decode turns back into text by
 * undoing encryption and gzip in reverse order. setBody switches the method to POST, and a later
 * setMethod can switch it back. Each connect opens and disconnects its own connection, and every
 * failure comes out as a ConnectionException.
 */
package cn.brivovia.game9.lib.datadroid.network;

import android.content.Context;

import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP call over HttpURLConnection. A body is sent by POST, gzipped and then encrypted with
 * GameUtil.encrypt when asked; the answer is read back the same way. Parameters go in the query,
 * or as a form body when setPostParams(true).
 */
public class NetworkConnection {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final String url;
    private HttpMethod method = HttpMethod.GET;
    private Map<String, String> params;
    private String body;
    private boolean encrypt = false;
    private boolean gzip = false;
    private boolean jsonContent = false;
    private boolean sign = false;
    private String clientTag;
    private boolean postParams = false;
    private boolean useCache = true;

    public NetworkConnection(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    /**
     * Sets the request parameters.
     */
    public void setParameters(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Sets the text sent as the POST body.
     */
    public void setBody(String body) {
        this.body = body;
        method = HttpMethod.POST;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setJsonContent(boolean jsonContent) {
        this.jsonContent = jsonContent;
    }

    /**
     * Adds an MD5 digest of the sent bytes in the "X-Sign" header.
     */
    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    public void setPostParams(boolean postParams) {
        this.postParams = postParams;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * Runs the call.
     *
     * @throws ConnectionException on an I/O error or an HTTP status outside 2xx
     */
    public ConnectionResult connect() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            String query = encodeParams();
            // Parameters become the body only for a POST with setPostParams(true) and at least one
            // parameter; otherwise they go in the URL. With both form parameters and setBody text,
            // the form wins and the body text is not sent.
            boolean formBody = method == HttpMethod.POST && postParams && query.length() > 0;
            String target = url;
            if (query.length() > 0 && !formBody) {
                target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(useCache);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("User-Agent", UserAgentBuilder.build(context));
            if (clientTag != null) {
                connection.setRequestProperty("X-Client-Tag", clientTag);
            }

            byte[] payload = null;
            if (formBody) {
                payload = query.getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            } else if (method == HttpMethod.POST && body != null) {
                payload = body.getBytes("UTF-8");
                // Gzip runs before encryption, and decode undoes them in the opposite order.
                if (gzip) {
                    payload = gzip(payload);
                }
                if (encrypt) {
                    payload = GameUtil.encrypt(payload);
                }
                // A JSON content type takes priority, then binary for any gzip or encryption, else
                // plain UTF-8 text.
                connection.setRequestProperty("Content-Type", jsonContent ? "application/json; charset=UTF-8"
                        : (encrypt || gzip) ? "binary/octet-stream" : "text/plain; charset=UTF-8");
            }
            if (payload != null) {
                if (sign) {
                    // The digest covers the bytes actually sent, after gzip and encryption or
                    // after form encoding.
                    connection.setRequestProperty("X-Sign", md5(payload));
                }
                connection.setDoOutput(true);
                // Fixed-length mode sends a Content-Length and streams the payload instead of
                // buffering it first.
                connection.setFixedLengthStreamingMode(payload.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(payload);
                } finally {
                    out.close();
                }
            }

            // getResponseCode waits for the answer; any status outside 200 to 299 throws with that
            // status, so 204 passes but 304 does not.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ConnectionException("HTTP " + status + " for " + url, status);
            }
            byte[] answer = readAll(connection.getInputStream());
            // decode reads the same method, body, encrypt and gzip fields, so the answer is
            // handled to match how the request was sent.
            return new ConnectionResult(connection.getHeaderFields(), decode(answer));
        } catch (IOException e) {
            // I/O failures, timeouts included, become a ConnectionException with status 0; the
            // status exception above is not an IOException, so it passes through unwrapped.
            throw new ConnectionException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Keys and values are URL-encoded as UTF-8 in the map's iteration order; a null value
            // leaves nothing after the equals sign, so {a=x y, b=null} gives a=x+y&b=.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Undoes the body rules on the answer: unscrambles an encrypted answer, then gunzips.
     */
    private String decode(byte[] answer) throws IOException {
        // Answers to requests without setBody text, GET answers and empty answers are read as
        // plain UTF-8 with no decoding.
        if (answer.length == 0 || method != HttpMethod.POST || body == null) {
            return new String(answer, "UTF-8");
        }
        int offset = 0;
        int length = answer.length;
        if (encrypt) {
            // range[0] and range[1] give the offset and length of the usable bytes within answer.
            int[] range = GameUtil.unscrambleBytes(answer);
            offset = range[0];
            length = range[1];
        }
        if (gzip) {
            return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(answer, offset, length))), "UTF-8");
        }
        return new String(answer, offset, length, "UTF-8");
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        gos.write(data);
        // Closing the gzip stream writes its trailer; reading bos before that would yield an
        // incomplete stream.
        gos.close();
        return bos.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The drained stream is closed even when a read fails.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(byte[] data) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte value : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two hex digits and the digest is 32 characters.
                sb.append(String.format("%02x", value & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown as IOException so connect reports it as a ConnectionException.
            throw new IOException(e);
        }
    }
}
