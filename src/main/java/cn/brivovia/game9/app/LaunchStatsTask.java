/*
 * Scheduled by DelayedInitTask, it sends a launch-time request stamped with the current wall-clock
 * time through the owner's application.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.net.request.RequestFactory;

class LaunchStatsTask implements Runnable {
    final DelayedInitTask owner;

    LaunchStatsTask(DelayedInitTask delayedInitTask) {
        this.owner = delayedInitTask;
    }

    @Override
    public void run() {
        this.owner.app.getRequestSender().execute(RequestFactory.createLaunchTimeRequest(System.currentTimeMillis()), this.owner.app);
    }
}
