/*
 * Checked exception that carries an HTTP status next to the message or cause; only the
 * message-and-status constructor sets a non-zero status, the other two fix it at 0.
 */
package cn.brivovia.game9.lib.datadroid.exception;

/**
 * Connection error of a request: no answer, an I/O failure, or an HTTP status outside 2xx.
 */
public final class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ConnectionException() {
        super();
        statusCode = 0;
    }

    /**
     * NetworkConnection.connect uses this form for a non-2xx answer, passing the status it
     * received.
     */
    public ConnectionException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public ConnectionException(Throwable cause) {
        super(cause);
        statusCode = 0;
    }

    /**
     * The HTTP status that caused the error, or 0 when there was no HTTP answer.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
