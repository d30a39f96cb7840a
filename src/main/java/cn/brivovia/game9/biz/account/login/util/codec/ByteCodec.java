/*
 * Encrypts stored passwords into bytes tagged with a two-byte "M9" header and checks for that tag
 * when reading them back. Base64Codec turns the tagged bytes into text for storage. encrypt and
 * decrypt share one cipher setup, and isEncrypted tells stored ciphertext from plain text. It also
 * hashes streams with MD5 and turns bytes into UTF-8 text.
 */
package cn.brivovia.game9.biz.account.login.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local byte codecs of the account store: the reversible encryption of stored passwords (a "M9"
 * header before an AES block), md5 of streams, and bytes to text.
 */
public class ByteCodec {
    /**
     * Every output of encrypt starts with these two bytes, and hasHeader checks for them before
     * decrypt tries the cipher.
     */
    private static final byte[] HEADER = {'M', '9'};

    /**
     * Turns the bytes into UTF-8 text; it undoes no encoding.
     */
    public static String decode(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, so this branch returns null rather
            // than throwing.
            return null;
        }
    }

    /**
     * The same text always gives the same code.
     */
    public static String encode(String text) {
        // Throws IllegalStateException from encrypt for a null text instead of returning null.
        return Base64Codec.encode(encrypt(text));
    }

    /**
     * Reads the stream to its end and closes it; null when there is no stream or it fails.
     */
    public static String md5(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per digest byte, so the 16-byte MD5 always gives 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // Closing in finally means the stream is closed on success, on failure, and after a
            // null result.
            try {
                in.close();
            } catch (IOException e) {
                // already read
            }
        }
    }

    public static byte[] encrypt(String text) {
        try {
            // A null text throws inside the try, so it surfaces as the IllegalStateException
            // below.
            byte[] body = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            byte[] out = Arrays.copyOf(HEADER, HEADER.length + body.length);
            // Output layout is header then ciphertext. A 5-character password pads to one 16-byte
            // block, giving 18 bytes in all.
            System.arraycopy(body, 0, out, HEADER.length, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(byte[] data) throws CipherException {
        if (!hasHeader(data)) {
            throw new CipherException("not a stored password", null);
        }
        try {
            // Skips the two header bytes and decrypts the rest. A wrong padding or block error
            // lands in the catch.
            byte[] body = cipher(Cipher.DECRYPT_MODE).doFinal(data, HEADER.length, data.length - HEADER.length);
            return new String(body, "UTF-8");
        } catch (Exception e) {
            throw new CipherException("stored password unreadable", e);
        }
    }

    /**
     * True for Base64 text of a value made by encrypt.
     */
    public static boolean isEncrypted(String text) {
        try {
            // Null or malformed Base64 makes Base64Codec throw, which gives false. Text that
            // decodes but lacks the header or block length also gives false.
            return hasHeader(Base64Codec.decode(text));
        } catch (CipherException e) {
            return false;
        }
    }

    private static boolean hasHeader(byte[] data) {
        // The body must be a whole number of 16-byte AES blocks, and PKCS5 padding always adds at
        // least one. So 18, 34 and 50 bytes pass, while 2 or 20 fail.
        return data != null && data.length > HEADER.length && (data.length - HEADER.length) % 16 == 0
                && data[0] == HEADER[0] && data[1] == HEADER[1];
    }

    private static Cipher cipher(int mode) throws Exception {
        // The MD5 digest of the fixed string is 16 bytes, which makes an AES-128 key that is the
        // same on every call.
        byte[] key = MessageDigest.getInstance("MD5").digest("account.history.p2".getBytes("UTF-8"));
        // A new Cipher is built per call, so concurrent encrypt and decrypt calls never share
        // cipher state.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
