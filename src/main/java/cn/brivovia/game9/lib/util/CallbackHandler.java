package cn.brivovia.game9.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息处理器。
 * <p/>
 * <p> 在给定 Looper 的线程上执行任务的生命周期回调函数，也即是 <code>handleMessage</code> 的以下函数,
 * 具体处理函数见 {@link BackgroundTask}
 * <ol>
 * <li>{@link BackgroundTask#finish(Object)}</li>
 * <li>{@link BackgroundTask#onProgressUpdate(Object...)}</li>
 * </ol>
 * </p>
 */
class CallbackHandler extends Handler {
    public CallbackHandler(Looper mainLooper) {
        super(mainLooper);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a CallbackMessage, or this cast throws.
        CallbackMessage message = (CallbackMessage) msg.obj;
        // what 2 passes every arg to onProgressUpdate, and what 1 passes only args[0] to finish.
        // Any other code is silently ignored.
        switch (msg.what) {
            case 2:
                message.task.onProgressUpdate(message.args);
                break;
            case 1:
                message.task.finish(message.args[0]);
                break;
        }
    }
}
