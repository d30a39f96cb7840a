/*
 * Holds the server's RSA public key and encrypts password text with it for requests. The call
 * order is setKey with the text, then init to parse it, then encrypt. The mutating methods are
 * synchronized on the class so the key text and key change together. canRetry tells callers
 * whether resending is worth trying.
 */
package cn.brivovia.game9.biz.account.login.validation.crypto;

import cn.brivovia.game9.biz.account.login.util.codec.Base64Codec;
import cn.brivovia.game9.biz.account.login.util.net.NetworkUtils;
import cn.brivovia.game9.biz.account.request.AccountState;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of passwords with the public key config.systemConfig sends as securityKey
 * (Base64 X.509), sent with "encrypt":1.
 */
public class CryptoUtils {
    /**
     * Base64 X.509 text as received; it is only parsed by init.
     */
    private static String keyText;
    /**
     * Null until init succeeds, and reset by setKey, clearKey or a failed init.
     */
    private static PublicKey publicKey;

    public static synchronized void setKey(String securityKey) {
        keyText = securityKey;
        // Drops any built key, so encrypt throws until init is called again for the new text.
        publicKey = null;
    }

    /**
     * Builds the key from the text setKey stored; a key that does not parse leaves none.
     */
    public static synchronized void init() {
        publicKey = null;
        if (keyText == null) {
            return;
        }
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64Codec.decode(keyText));
            // Null text and malformed Base64 or key bytes all end in the catch and leave no key.
            publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (Exception e) {
            publicKey = null;
        }
    }

    public static synchronized void clearKey() {
        keyText = null;
        publicKey = null;
    }

    /**
     * Mode 1 is a login or new password, 2 an old one; both use the same key. Throws when no key
     * has been received.
     */
    public static synchronized String encrypt(int mode, String text) {
        if (publicKey == null) {
            throw new IllegalStateException("no RSA key from systemConfig");
        }
        try {
            // With PKCS1 padding a 2048-bit key takes at most 245 bytes of input. Longer text
            // fails in doFinal and is rethrown as IllegalStateException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The result is Base64 text of the ciphertext, one line with no wrapping.
            return Base64Codec.encode(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A request the server could not decrypt (133) is worth sending again only with a key and a
     * network.
     */
    public static boolean canRetry() {
        // Reads the key outside the lock, and checks the network through the application context
        // kept in AccountState.
        return publicKey != null && isNetworkAvailable();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(AccountState.appContext);
    }
}
