/*
 * Checked failure that HttpTask reports through onError without retrying.
 */
package cn.brivovia.game9.module.download;

/**
 * 服务器的应答无法用于下载（长度未知或与记录不符）
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
