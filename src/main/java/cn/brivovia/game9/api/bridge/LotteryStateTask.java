/*
 * Posts the request as a LOTTERY_STATE event through the application event center, but only after
 * MainActivity reports that it is running.
 */
package cn.brivovia.game9.api.bridge;

import android.os.SystemClock;
import android.webkit.WebView;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.module.message.EventType;

import org.json.JSONObject;

final class LotteryStateTask implements Runnable {
    final JSONObject request;
    final WebView webView;

    LotteryStateTask(JSONObject request2, WebView webView2) {
        this.request = request2;
        this.webView = webView2;
    }

    @Override
    public void run() {
        // Wait until the main activity is ready before dispatching
        while (!MainActivity.activityRunning) {
            // Polls every 50 ms and blocks the running thread, with no timeout, until the flag
            // turns true.
            SystemClock.sleep(50);
        }
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.LOTTERY_STATE, this.request, 3, this.webView);
    }
}
