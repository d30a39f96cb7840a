/*
 * Runnable that enables WebView contents debugging for every WebView in the process when run.
 */
package cn.brivovia.game9.module.log;

import android.webkit.WebView;

class EnableWebDebugTask implements Runnable {
    final LogConfig logConfig;

    EnableWebDebugTask(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    @Override
    public void run() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
