/*
 * Checked exception that keeps the status code; new ServerException(404) carries the message
 * "status code 404".
 */
package cn.brivovia.game9.module.download;

/**
 * 服务器返回了错误的状态码
 */
public class ServerException extends Exception {
    public final int statusCode;

    public ServerException(int statusCode) {
        super("status code " + statusCode);
        this.statusCode = statusCode;
    }
}
