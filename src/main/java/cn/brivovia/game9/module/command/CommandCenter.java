/*
 * Keeps one process-wide map from command name to a single listener. Callers register and
 * unregister under the CMD_ names, and CommandDispatcher looks listeners up when a command
 * arrives. Every access goes through synchronized methods on the one instance.
 */
package cn.brivovia.game9.module.command;

import java.util.HashMap;

/**
 * Holds one listener per command name; CommandDispatcher hands each parsed command to it.
 */
public class CommandCenter {
    public static final String CMD_UPLOAD_INIT = "upload_init";
    public static final String CMD_CHECK_TEMPLATE = "check_template";
    public static final String CMD_CHECK_SPLASH = "check_splash";
    public static final String CMD_CHECK_UPGRADE = "check_upgrade";
    public static final String CMD_PUSH_REFRESH = "push_refresh";
    public static final String CMD_PUSH_INTERESTED = "push_interested";
    public static final String CMD_REQUEST_TYPE = "request_type";
    public static final String WIFI_CONNECTED = "wifi_connected";
    public static final String FLEX_PARAM_COMMAND = "flex_param";

    /**
     * Created lazily by getInstance on the first call and then kept.
     */
    private static CommandCenter instance;

    private final HashMap listeners = new HashMap();

    public static synchronized CommandCenter getInstance() {
        if (instance == null) {
            instance = new CommandCenter();
        }
        return instance;
    }

    /**
     * A later registration under the same name replaces the earlier listener.
     */
    public synchronized void register(String cmd, CommandListener listener) {
        listeners.put(cmd, listener);
    }

    public synchronized void unregisterListener(String cmd) {
        listeners.remove(cmd);
    }

    /**
     * Package-private lookup for the dispatcher; it returns null when nothing is registered under
     * the name.
     */
    synchronized CommandListener getListener(String cmd) {
        return (CommandListener) listeners.get(cmd);
    }
}
