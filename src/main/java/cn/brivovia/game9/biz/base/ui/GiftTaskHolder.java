/*
 * Bundles the activity and the download record for a gift toast in a nested Host, whose isShowing
 * tells whether a toast may still pop over that activity.
 */
package cn.brivovia.game9.biz.base.ui;

import android.app.Activity;

import cn.brivovia.game9.model.pojo.DownloadRecord;

/**
 * What a gift toast (GiftToastTask) is shown for: the screen it pops over and the game.
 */
class GiftTaskHolder {
    final Host host;

    GiftTaskHolder(Activity activity, DownloadRecord gameInfo) {
        host = new Host(activity, gameInfo);
    }

    static final class Host {
        final Activity activity;
        final DownloadRecord gameInfo;

        Host(Activity activity, DownloadRecord gameInfo) {
            this.activity = activity;
            this.gameInfo = gameInfo;
        }

        /** Whether the screen is still up, so a toast may pop over it. */
        boolean isShowing() {
            // isShown is true only if the decor view and all its ancestors are visible and
            // attached to a window.
            return !activity.isFinishing() && activity.getWindow().getDecorView().isShown();
        }
    }
}
