/*
 * Keeps the log print and upload bit masks, read from two remote parameters, and answers bit tests
 * against them. The instance is built on the first query and registers for FLEX_PARAM_CHANGES. It
 * reloads both masks when a change payload names either key.
 */
package cn.brivovia.game9.module.log;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.flex.FlexConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志级别来自远程参数，参数变化时重新加载。
 */
class LogConfig implements MessageListener {

    private static LogConfig instance;

    private int printLevel = 0;

    /**
     * The default upload mask 48 (0x30) has bit 2 clear, so the clearing in loadLevels leaves it
     * unchanged.
     */
    private int uploadLevel = 48;

    LogConfig() {
        BrivoViaClientApplication.getInstance().getEventCenter().addListener(EventType.FLEX_PARAM_CHANGES, this);
    }

    private static synchronized LogConfig getInstance() {
        if (instance == null) {
            instance = new LogConfig();
            instance.loadLevels();
        }
        return instance;
    }

    private void loadLevels() {
        // Current values serve as defaults, so a missing or non-numeric parameter keeps the
        // previous mask.
        printLevel = FlexConfig.getInt("native_log_level_print", printLevel);
        uploadLevel = FlexConfig.getInt("native_log_level_upload", uploadLevel);
        // Bit 2 is always cleared from the upload mask, e.g. a remote 50 becomes 48.
        uploadLevel &= ~2;
        enableWebDebugIfNeeded();
    }

    private void enableWebDebugIfNeeded() {
        if (printLevel == 255) {
            BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
            // All three must hold: main process, API level 19 or higher, and a debuggable
            // application.
            if (application.isMainProcess() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                ThreadPools.post(new EnableWebDebugTask(this));
            }
        }
    }

    /**
     * 打印的白名单
     */
    static boolean isPrintEnabled(int flag) {
        LogConfig config = getInstance();
        // For example, with mask 0x30, flag 0x10 passes and flag 0x01 does not.
        return (config.printLevel & flag) > 0;
    }

    /**
     * 上传的白名单
     */
    static boolean isUploadEnabled(int flag) {
        LogConfig config = getInstance();
        return (config.uploadLevel & flag) > 0;
    }

    /**
     * 实际打印的条件
     */
    static boolean shouldLog(int flag) {
        // 强制要求打印
        if ((flag & 0x3c) > 0) {
            // Flags with any bit of 0x3c pass without consulting the masks, e.g. 0x10. A flag of 2
            // falls through to the upload test, which always fails because loadLevels clears bit
            // 2.
            return true;
        } else {
            // 否则看是否可以上传
            return isUploadEnabled(flag);
        }
    }

    static boolean isVerbose() {
        LogConfig config = getInstance();
        return config.printLevel == 255;
    }

    @Override
    public void onMessage(Message2 message) {
        switch (message.type) {
            case FLEX_PARAM_CHANGES:
                String payload = String.valueOf(message.payload);
                try {
                    JSONObject json = new JSONObject(payload);
                    // Levels reload only when the change names one of the two log keys; a non-JSON
                    // payload is logged.
                    if (json.has("native_log_level_print") || json.has("native_log_level_upload")) {
                        loadLevels();
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
                break;
            default:
                break;
        }
    }
}
