/*
 * Drives the start screen from delayed messages on the main thread. Message 103 hides the splash,
 * shows the promotion pages and starts the paging chain; each 102 moves one page ahead and posts
 * the next 102, and after the last page the main screen is entered once.
 */
package cn.brivovia.game9.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The start screen's timers: 102 turns the promotion pages (entering the main screen after the
 * last one), 103 ends the full-screen splash before the promotion pages, 104 ends the plain splash.
 */
class UserGuideHandler extends Handler {
    final UserGuideActivity activity;

    UserGuideHandler(UserGuideActivity activity) {
        // Bound to the main looper, so every message runs on the UI thread, where the view pager
        // may be changed.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages still queued once the activity is finishing are dropped.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 102:
                // Stops the chain when the screen is stopped or its pages are not built; no
                // further 102 is posted after that.
                if (activity.stopped || activity.viewPager == null || activity.pageViews == null) {
                    return;
                }
                // For example, with 3 pages and page 1 showing, next is 2, so the pager moves; on
                // page 2, next is 3, which equals the size, so the main screen is entered.
                int next = activity.viewPager.getCurrentItem() + 1;
                if (next < activity.pageViews.size()) {
                    activity.viewPager.setCurrentItem(next, true);
                    sendEmptyMessageDelayed(102, activity.autoScrollDelay);
                } else if (!activity.entered) {
                    activity.enterMainSafely(null, true);
                }
                break;
            case 103:
                activity.hideSplash();
                activity.showGuidePages();
                // A delay of zero or less turns automatic paging off.
                if (activity.autoScrollDelay > 0) {
                    sendEmptyMessageDelayed(102, activity.autoScrollDelay);
                }
                break;
            case 104:
                activity.enterMainAfterDelay();
                break;
            default:
                break;
        }
    }
}
