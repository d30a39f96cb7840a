package cn.brivovia.game9.biz.account.login.util.codec;

import android.util.Base64;

/**
 * Base64 text to bytes and back.
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws CipherException {
        if (text == null) {
            throw new CipherException("no text to decode", null);
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new CipherException("bad base64 text", e);
        }
    }
}
