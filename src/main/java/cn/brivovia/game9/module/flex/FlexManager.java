/*
 * Starts the remote-parameter loader when first created; the loader replays stored parameters on a
 * worker thread and triggers server fetches. refreshParams creates the instance on first use. It
 * fetches only when no check time is stored yet or the caller forces it, and a FLEX_PARAM_COMMAND
 * command always forces a fetch.
 */
package cn.brivovia.game9.module.flex;

import android.content.Context;
import android.content.SharedPreferences;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.command.CommandCenter;
import cn.brivovia.game9.module.command.CommandListener;

/**
 * 远程参数管理器。
 *
 */
public class FlexManager implements CommandListener {
    private static FlexManager instance;
    private FlexParamListener loader;

    public FlexManager(Context context) {
        loader = new FlexParamLoader(context);
        loader.start();
        CommandCenter.getInstance().register(CommandCenter.FLEX_PARAM_COMMAND, this);
    }

    public static void refreshParams(boolean ignoreCheckInterval) {
        if (instance == null) {
            instance = new FlexManager(BrivoViaClientApplication.getInstance());
        }
        SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
        long lastTime = prefs.getLong("pref_check_client_param_last_time", 0);
        // The loader writes this time after each response that carries a list, so later unforced
        // calls fetch nothing.
        if (lastTime == 0 || ignoreCheckInterval) {
            instance.loader.refresh();
        }
    }

    @Override
    public boolean onNotifyCommand(NotifyCommand notifyCommand) {
        if (notifyCommand.getCmd().equals(CommandCenter.FLEX_PARAM_COMMAND)) {
            refreshParams(true);
        }
        return false;
    }
}
