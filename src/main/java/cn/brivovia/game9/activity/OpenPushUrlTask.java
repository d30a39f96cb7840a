/*
 * Launches a sub activity with the push message's url under the "url" extra, and records nothing
 * about the notification, unlike the page task.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.biz.home.ActivityLauncher;

/**
 * Opens a push message's web address in the web page screen.
 */
class OpenPushUrlTask implements Runnable {
    final MainActivity activity;
    final String url;

    OpenPushUrlTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        ActivityLauncher.launchSubActivityWithExtra(activity, 1008, "url", url);
    }
}
