/*
 * Blocks its thread, checking every 2 seconds until activity.recommendPageClosed is true, then
 * calls checkNewVersion(false). An interrupt is logged and the wait goes on, so this must run off
 * the main thread.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.module.log.Logger;

class WaitForReadyRunnable
  implements Runnable
{
    final MainActivity activity;

    WaitForReadyRunnable(MainActivity mainActivity) {
        activity = mainActivity;

    }

    @Override
    public void run()
    {
        // poll every 2 seconds until the recommend page is closed
        while (!activity.recommendPageClosed)
            try
            {
                Thread.sleep(2000L);
            }
            catch (InterruptedException e) { Logger.error(e); }
        activity.checkNewVersion(false);
    }


}
