/*
 * Checked exception with an optional message and no other state; it records nothing about which
 * request or data failed.
 */
package cn.brivovia.game9.lib.datadroid.exception;

/**
 * Data error of a request: the answer arrived but could not be used.
 */
public final class DataException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataException() {
        super();
    }

    public DataException(String message) {
        super(message);
    }
}
