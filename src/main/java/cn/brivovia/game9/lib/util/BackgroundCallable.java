/*
 * Runs a BackgroundTask's work on a pool thread. It marks the task as invoked, lowers the thread
 * priority using value 10 (higher values mean lower priority), then posts and returns the
 * doInBackground result.
 */
package cn.brivovia.game9.lib.util;

import android.os.Process;

final class BackgroundCallable extends ArgsCallable
{
    final BackgroundTask owner;

    BackgroundCallable(BackgroundTask p_owner)
    {
        owner = p_owner;
    }

    public Object call()
    {
        owner.taskInvoked.set(true);

        Process.setThreadPriority(10);
        return owner.postResult(owner.doInBackground(args));
    }
}
