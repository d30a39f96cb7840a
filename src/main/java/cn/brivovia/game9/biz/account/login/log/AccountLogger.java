/*
 * Static wrappers that prefix every account-module message and pass it to the global Logger. The
 * class cannot be instantiated.
 */
package cn.brivovia.game9.biz.account.login.log;

import cn.brivovia.game9.module.log.Logger;

/**
 * 账号模块日志：以 "类名#方法名 消息" 的形式写入全局 Logger。
 */
public final class AccountLogger {

    /**
     * With tag "ApiClient", method "login" and msg "x", this gives "Account#ApiClient#login x".
     */
    private static final String FORMAT = "Account#%s#%s %s";

    private AccountLogger() {
    }

    /**
     * Uses a shorter prefix than FORMAT, so this gives "Account# x" with no tag or method.
     */
    public static void debug(String msg) {
        Logger.debug("Account# %s", msg);
    }

    public static void debug(String tag, String method, String msg) {
        Logger.debug(FORMAT, tag, method, msg);
    }

    public static void info(String tag, String method, String msg) {
        Logger.info(FORMAT, tag, method, msg);
    }

    public static void warn(String tag, String method, String msg) {
        Logger.warn(FORMAT, tag, method, msg);
    }

    public static void error(String tag, String method, String msg) {
        Logger.error(FORMAT, tag, method, msg);
    }

    /**
     * Writes two entries: the formatted line first, then the throwable on its own.
     */
    public static void error(String tag, String method, String msg, Throwable t) {
        Logger.error(FORMAT, tag, method, msg);
        Logger.error(t);
    }
}
