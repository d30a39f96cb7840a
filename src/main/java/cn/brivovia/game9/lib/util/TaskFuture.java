/*
 * Runs a BackgroundTask's callable as a FutureTask and reports back from done(), which runs once
 * the callable finishes, fails or is cancelled, so get() there never blocks. A failure is rethrown
 * with the callable's exception as cause, on the thread that completed the future; an interrupt is
 * only logged, and the task then gets no result.
 */
package cn.brivovia.game9.lib.util;

import cn.brivovia.game9.module.log.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * BackgroundTask 的 FutureTask：结束时把结果交给任务（取消时为 null），后台异常重新抛出。
 */
final class TaskFuture extends FutureTask {

    private final BackgroundTask task;

    TaskFuture(BackgroundTask task, Callable callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        try {
            task.notifyResult(get());
        } catch (InterruptedException e) {
            Logger.warn(e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            task.notifyResult(null);
        }
    }
}
