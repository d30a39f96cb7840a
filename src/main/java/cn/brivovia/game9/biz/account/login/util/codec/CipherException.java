/*
 * Checked exception that the codec classes throw when stored or transmitted text cannot be decoded
 * or decrypted.
 */
package cn.brivovia.game9.biz.account.login.util.codec;

/**
 * Thrown when text cannot be decoded.
 */
public class CipherException extends Exception {

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
