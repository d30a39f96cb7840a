/*
 * Implements a one-shot background job with main-thread callbacks. executeOnExecutor runs
 * onPreExecute on the calling thread, stores the arguments on the worker and submits the
 * FutureTask. The worker runs doInBackground on a pool thread, and postResult sends the result to
 * a main-looper handler. finish then picks the cancelled or normal callback and marks the task
 * finished.
 */
package cn.brivovia.game9.lib.util;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask
{
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors the pool keeps 5 core threads and can grow to 9. Extra threads start only
     * once the 128-slot queue is full, and idle extras stop after 1 second.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final ThreadFactory threadFactory = new NamedThreadFactory();
    private static final BlockingQueue poolWorkQueue = new LinkedBlockingQueue(128);
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            1L, TimeUnit.SECONDS, poolWorkQueue, threadFactory);
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final CallbackHandler mainHandler = new CallbackHandler(Looper.getMainLooper());

    private static volatile Executor defaultExecutor = SERIAL_EXECUTOR;

    private volatile TaskStatus status = TaskStatus.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final ArgsCallable worker = new BackgroundCallable(this);
    private final FutureTask future = new TaskFuture(this, worker);

    /**
     * Posts only when the worker never started, so a result the worker's call already posted is
     * not sent twice.
     */
    final void notifyResult(Object result)
    {
        if (!taskInvoked.get())
        {
            postResult(result);
        }
    }

    final Object postResult(Object result)
    {
        final Message message = mainHandler.obtainMessage(1, new CallbackMessage(this, result));

        // Returns the same result so the worker's call can hand it back as the future's value.
        message.sendToTarget();
        return result;
    }

    protected abstract Object doInBackground(Object... arg);

    protected void onPreExecute()
    {
    }

    protected void onPostExecute(Object arg0)
    {
    }

    protected void onProgressUpdate(Object... arg0)
    {
    }

    protected void onCancelledWithResult(Object result)
    {
        onCancelled();
    }

    protected void onCancelled()
    {
    }

    public final boolean isCancelled()
    {
        return cancelled.get();
    }

    public final boolean cancel(boolean Pif)
    {
        // The flag is set before the future is cancelled, so finish sees it even if the work has
        // already completed. The return value is false when the future can no longer be cancelled.
        cancelled.set(true);
        return future.cancel(Pif);
    }

    public final BackgroundTask executeOnExecutor(Executor executor, Object... args)
    {
        // A task runs only once: a second call while it is running or after it has finished throws
        // IllegalStateException.
        if (status != TaskStatus.PENDING)
        {
            switch (status)
            {
                case RUNNING:
                {
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                }

                case FINISHED:
                {
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed (a task can be executed only once)");
                }
                default:
                    break;
            }

        }

        status = TaskStatus.RUNNING;

        onPreExecute();

        // Arguments are set on the worker before submission so that call reads them when it runs.
        worker.args = args;
        executor.execute(future);

        return this;
    }

    final void finish(Object result)
    {
        if (isCancelled())
        {
            onCancelledWithResult(result);
        }
        else
        {
            onPostExecute(result);
        }
        status = TaskStatus.FINISHED;
    }
}
