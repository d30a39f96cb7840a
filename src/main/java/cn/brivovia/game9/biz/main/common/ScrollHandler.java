/*
 * Handles message 1001, which onScrollChanged sends 10 ms after a slow or edge scroll step, by
 * re-enabling loading and queuing a visibility pass at the container's last recorded offset. Other
 * message codes are ignored.
 */
package cn.brivovia.game9.biz.main.common;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler that refreshes panel visibility when scrolling stops.
 */
class ScrollHandler extends Handler {

    final PanelScrollContainer scrollView;

    ScrollHandler(PanelScrollContainer scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                scrollView.allowScroll = true;
                scrollView.postTask(new PanelVisibilityUpdater(scrollView, scrollView.scrollOffset));
                break;
        }
    }

}
