/*
 * Turns a server notify object into a NotifyCommand, finds its listener as the command arrives,
 * and schedules the listener on ThreadPools after the command's delay. Parsing and lookup run on
 * the caller's thread; only the listener call is deferred.
 */
package cn.brivovia.game9.module.command;

import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.log.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Parses a response's "notify" section ({cmd, execDelay in seconds, ext}) into a NotifyCommand and
 * runs it on the pool with the listener CommandCenter holds for its name.
 */
public class CommandDispatcher {

    private static CommandDispatcher instance;

    public static synchronized CommandDispatcher getInstance() {
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    public void dispatch(JSONObject notify) {
        final NotifyCommand command = parse(notify);
        if (command == null) {
            return;
        }
        // The listener is fixed here, so unregistering after dispatch does not cancel a command
        // that is already scheduled.
        final CommandListener listener = CommandCenter.getInstance().getListener(command.getCmd());
        if (listener == null) {
            Logger.debug("Command#no listener for %s", command.getCmd());
            return;
        }
        // execDelay is in seconds, so 5 becomes 5000 ms. The listener's boolean result is not
        // used.
        ThreadPools.schedule(command.getExecDelay() * 1000L, new Runnable() {
            @Override
            public void run() {
                listener.onNotifyCommand(command);
            }
        });
    }

    private static NotifyCommand parse(JSONObject notify) {
        if (notify == null) {
            return null;
        }
        // ext stays null when the notify object has no ext object; its values are kept as the JSON
        // types that opt returns.
        HashMap ext = null;
        JSONObject extJson = notify.optJSONObject(NotifyCommand.KEY_EXT);
        if (extJson != null) {
            ext = new HashMap();
            for (Iterator keys = extJson.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                ext.put(key, extJson.opt(key));
            }
        }
        // A missing cmd gives null, and a missing execDelay gives 0, which runs the command
        // without delay.
        return new NotifyCommand(notify.optString(NotifyCommand.KEY_CMD, null),
                notify.optInt(NotifyCommand.KEY_EXEC_DELAY, 0), ext);
    }
}
