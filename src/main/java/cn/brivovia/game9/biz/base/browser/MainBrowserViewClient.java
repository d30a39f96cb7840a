/*
 * WebViewClient for main pages that opens most links in new sub-activities instead of the current
 * view. shouldOverrideUrlLoading resolves file URLs and reloads when the link equals the current
 * page. Otherwise it picks a sub-activity code from the first matching URL substring and passes
 * the URL as the "url" extra. An http link may first be claimed by UrlDirectManager, or kept in
 * the current view when its target parameter is "self". On pre-Honeycomb devices the
 * UrlDirectManager check also runs in onPageStarted, which stops a claimed load.
 */
package cn.brivovia.game9.biz.base.browser;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.biz.download.UrlDirectManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.webpage.SpecialPageFragment;
import cn.brivovia.game9.lib.util.IoUtils;

import org.json.JSONObject;

public class MainBrowserViewClient extends BrowserViewClient {
    private FileUrlResolver urlResolver;
    private BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();

    public MainBrowserViewClient() {
        super();
        // The resolver is fetched once here and reused for every file URL.
        urlResolver = BrivoViaClientApplication.getInstance().getUrlMapping();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String key = "url";
        if (url.startsWith("file")) {
            url = urlResolver.resolve(url);
        }

        // 刷新当前页面
        if (view != null && view.getUrl() != null && view.getUrl().equals(url)) {
            view.loadUrl(url);
        }

        // 按URL类型打开新页面
        else if (url.contains("game_detail")) {
            ActivityLauncher.launchSubActivityWithExtra(app, 1006, key, url);
        } else if (url.contains("category_detail")) {
            ActivityLauncher.launchSubActivityWithExtra(app, 1013, key, url);
        } else if (url.contains("collection_crack")) {
            ActivityLauncher.launchSubActivityWithExtra(app, 1022, key, url);
        } else if (url.startsWith("http")) {
            boolean handled = false;

            // Applies only when the view is a BrowserTab that has not turned direction handling
            // off.
            if (BrowserTab.isHandlingUrlDirection(view)) {
                //是否需要处理URL的指路地址
                handled = UrlDirectManager.handleUrl(url, view.getUrl());
            }

            if (!handled) {
                JSONObject paramMap = GameUtil.parseQueryParams(url, true);
                String target = IoUtils.getString(paramMap, "target");
                //发送给当前标签中打开
                if (StringUtils.isEqual("self", target) && view != null) {
                    view.loadUrl(url);
                }
                else {
                    ActivityLauncher.launchSubActivityWithExtra(app, 1008, key, url);
                }
            }
        }
        // 文章是开新page
        else if (url.contains("game_article")) {
            ActivityLauncher.launchSubActivityWithExtra(app, 1024, key, url);
        }
        //游戏活动
        else if (url.contains("game_event")) {
            ActivityLauncher.launchSubActivityWithExtra(app, 1027, key, url);
        }

        else // 其他页面
        {
            ActivityLauncher.launchSubActivityWithExtra(app, 1007, key, url);
        }

        return true;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        boolean handled = false;
        // Below Honeycomb the URL is checked here as well, and a load claimed by UrlDirectManager
        // is stopped after it has started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (BrowserTab.isHandlingUrlDirection(view)) {
                //是否需要处理URL的指路地址
                handled = UrlDirectManager.handleUrl(url, view.getUrl());
            }
        }

        if (handled) {
            view.stopLoading();
        }
    }
}
