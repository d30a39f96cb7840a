/*
 * Checked exception that passes its message and cause straight to Exception.
 */
package cn.brivovia.game9.module.download;

/**
 * 连接或读取网络数据失败
 */
public class NetworkException extends Exception {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
