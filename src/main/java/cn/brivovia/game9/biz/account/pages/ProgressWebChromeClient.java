/*
 * Drives a width-based progress bar and the title text for WebLoginFragment's web view. Progress
 * sets the bar's width to that percentage of the web view width. The title is trimmed to its
 * leading part before any space, underscore or hyphen.
 */
package cn.brivovia.game9.biz.account.pages;

import android.view.View;
import android.webkit.WebView;

import cn.brivovia.game9.biz.base.browser.BrowserChromeClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProgressWebChromeClient extends BrowserChromeClient {
    final WebLoginFragment owner;

    /**
     * Captures the prefix up to the first space, underscore or hyphen; because * allows zero
     * characters it matches any title, e.g. "Login - Site" gives "Login".
     */
    private final Pattern urlPattern = Pattern.compile("^([^ _-]*)");
    View progressBar;

    public ProgressWebChromeClient(WebLoginFragment fragment, View progressBar) {
        super();
        owner = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            // Integer math truncates: a 720-pixel view at 45 percent gives 324 pixels.
            int currentW = view.getWidth() * newProgress / 100;
            progressBar.getLayoutParams().width = currentW;
            progressBar.requestLayout();

            // 加载完毕，恢复现场
            if (currentW == view.getWidth()) {
                view.post(new ResetProgressTask(this));
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (title != null) {
            Matcher matcher = urlPattern.matcher(title);
            // A "Not Found" title is shown whole instead of trimmed.
            if ("Not Found".equals(title) || !matcher.find()) {
                owner.titleView.setText(title);
            } else {
                owner.titleView.setText(matcher.group(1));
            }
        }
    }
}
