package cn.brivovia.game9.module.command;

import cn.brivovia.game9.model.pojo.NotifyCommand;

/**
 * Receives the server command registered under its name in CommandCenter.
 */
public interface CommandListener {
    /**
     * @return true when the command was consumed
     */
    public boolean onNotifyCommand(NotifyCommand command);
}
