/*
 * Copies an input stream into a byte array in 4096-byte chunks until end of stream, and leaves the
 * stream open for the caller to close.
 */
package cn.brivovia.game9.biz.account.config.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream whole.
 */
public class StreamUtils {

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // An empty stream gives a zero-length array.
        return out.toByteArray();
    }
}
