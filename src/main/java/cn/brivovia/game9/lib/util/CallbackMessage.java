/*
 * Holds a task and the arguments that CallbackHandler later passes to its callbacks.
 */
package cn.brivovia.game9.lib.util;

/**
 * 回调消息
 */
class CallbackMessage {
    final BackgroundTask task;

    final Object[] args;

    CallbackMessage(BackgroundTask task, Object... params) {
        this.task = task;
        this.args = params;
    }
}
