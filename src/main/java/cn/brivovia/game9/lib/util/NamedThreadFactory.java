/*
 * Names each new thread "AsyncTask #" plus a counter that starts at 1, giving #1, #2 and so on
 * across BackgroundTask's pool. The counter is atomic, so threads created at the same time still
 * get distinct numbers.
 */
package cn.brivovia.game9.lib.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory
{
    private final AtomicInteger threadNumber;

    public Thread newThread(Runnable runnable)
    {
        return new Thread(runnable, (new StringBuilder()).append("AsyncTask #").append(threadNumber.getAndIncrement()).toString());
    }

    NamedThreadFactory()
    {
        threadNumber = new AtomicInteger(1);
    }
}
