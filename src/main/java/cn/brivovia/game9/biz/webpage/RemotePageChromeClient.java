/*
 * Shows the loaded page's title in the fragment's header, cut down to its first word.
 */
package cn.brivovia.game9.biz.webpage;

import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserChromeClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RemotePageChromeClient extends BrowserChromeClient {
    final RemotePageFragment owner;
    private final Pattern titlePattern;

    public RemotePageChromeClient(RemotePageFragment owner) {
        // Captures the leading run of characters before the first space, underscore or hyphen, so
        // "Games_Portal" becomes "Games".
        this.titlePattern = Pattern.compile("^([^ _-]*)");
        this.owner = owner;
    }

    /**
     * Empty and without a super call, so progress updates have no effect here.
     */
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title != null) {
            Matcher m = this.titlePattern.matcher(title);
            // The title "Not Found" is shown whole instead of being cut to "Not".
            if (!"Not Found".equals(title) && m.find()) {
                this.owner.titleView.setText(m.group(1));
            } else {
                this.owner.titleView.setText(title);
            }
        }
    }
}
