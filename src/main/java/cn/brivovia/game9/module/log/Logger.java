package cn.brivovia.game9.module.log;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.stat.DebugLogManager;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * 全局日志：按 LogConfig 的打印掩码输出到 logcat，按其上传条件记入调试日志（DebugLogManager）。
 */
public final class Logger {

    private static final String TAG = "BrivoVia";

    /** Level bits, matched against the LogConfig masks. */
    static final int LEVEL_DEBUG = 1;
    static final int LEVEL_INFO = 2;
    static final int LEVEL_WARN = 4;
    static final int LEVEL_ERROR = 8;
    static final int LEVEL_EXCEPTION = 16;
    static final int LEVEL_STAT = 32;

    private static Boolean debuggable;

    private Logger() {
    }

    public static void debug(String format, Object... args) {
        write(LEVEL_DEBUG, format, args, null);
    }

    public static void debug(Throwable t) {
        write(LEVEL_DEBUG, null, null, t);
    }

    public static void logDebug(String format, Object... args) {
        debug(format, args);
    }

    public static void info(String format, Object... args) {
        write(LEVEL_INFO, format, args, null);
    }

    public static void info(Throwable t) {
        write(LEVEL_INFO, null, null, t);
    }

    public static void log(String format, Object... args) {
        info(format, args);
    }

    public static void log(Throwable t) {
        info(t);
    }

    public static void warn(String format, Object... args) {
        write(LEVEL_WARN, format, args, null);
    }

    public static void warn(Throwable t) {
        write(LEVEL_WARN, null, null, t);
    }

    public static void error(String format, Object... args) {
        write(LEVEL_ERROR, format, args, null);
    }

    public static void error(Throwable t) {
        write(LEVEL_EXCEPTION, null, null, t);
    }

    public static void logError(String format, Object... args) {
        error(format, args);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    /** 统计类日志，如 "UCDNS#DN2IP,1"。 */
    public static void statFormat(String format, Object... args) {
        write(LEVEL_STAT, format, args, null);
    }

    /** True in a debuggable build of the app. */
    public static boolean isDebug() {
        if (debuggable == null) {
            ApplicationInfo info = BrivoViaClientApplication.getInstance().getApplicationInfo();
            debuggable = Boolean.valueOf((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        return debuggable.booleanValue();
    }

    /** Whether entries of this stored level are uploaded under the current upload mask. */
    public static boolean isReportableLevel(int level) {
        return LogConfig.isUploadEnabled(level);
    }

    /** The level name sent to the server for a stored level. */
    public static String toReportLevel(int level) {
        switch (level) {
            case LEVEL_DEBUG:
                return "debug";
            case LEVEL_INFO:
                return "info";
            case LEVEL_WARN:
                return "warn";
            case LEVEL_ERROR:
                return "error";
            case LEVEL_EXCEPTION:
                return "exception";
            case LEVEL_STAT:
                return "stat";
            default:
                return String.valueOf(level);
        }
    }

    private static void write(int level, String format, Object[] args, Throwable t) {
        boolean print = LogConfig.isPrintEnabled(level);
        boolean record = LogConfig.shouldLog(level);
        if (!print && !record) {
            return;
        }
        String msg = format(format, args);
        if (t != null) {
            msg = msg == null ? Log.getStackTraceString(t) : msg + '\n' + Log.getStackTraceString(t);
        }
        if (print) {
            Log.println(toPriority(level), TAG, msg);
        }
        if (record) {
            DebugLogManager.getInstance().addLog(System.currentTimeMillis(), level, TAG, msg);
        }
    }

    private static String format(String format, Object[] args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format + ' ' + Arrays.toString(args);
        }
    }

    private static int toPriority(int level) {
        switch (level) {
            case LEVEL_DEBUG:
                return Log.DEBUG;
            case LEVEL_INFO:
            case LEVEL_STAT:
                return Log.INFO;
            case LEVEL_WARN:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
