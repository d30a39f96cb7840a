/*
 * Shows one web page in a browser tab under a header bar whose title, share data and favorite data
 * are pushed in as events by the page itself. onCreateView builds the view once and loads the
 * "url" argument. onStart and onStop subscribe and unsubscribe three webview event types, and
 * onMessage accepts only events raised by this fragment's own tab. Share and favorite events
 * attach this fragment as listener on the MenuConfig that the More button shows, so later menu
 * callbacks share the page or toggle its favorite state. onDestroy detaches and destroys the web
 * view.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.biz.favorite.FavoriteChecker;
import cn.brivovia.game9.biz.popupmenu.DownloadListener;
import cn.brivovia.game9.biz.popupmenu.GameMenuListener;
import cn.brivovia.game9.biz.popupmenu.MenuConfig;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.StatItem;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;

public class SpecialPageFragment extends BrowserTabFragment implements android.view.View.OnClickListener, GameMenuListener, DownloadListener {

    private View headerBar;
    private TextView titleView;
    private View moreAnchorView;

    private ShareParameter shareInfo;
    private StatItem favoriteInfo;
    private MenuConfig shareManager;

    private boolean isFavorite = false;

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
        // The view is built only on the first call; later calls reuse rootView, so the web view
        // and the page it loaded survive view recreation.
        if (this.rootView == null) {
            this.rootView = arg0.inflate(R.layout.main_special_page, arg1, false);
            this.browserTab = (BrowserTab) findView(R.id.webview);

            this.browserTab.setWebViewClient(new MainBrowserViewClient());

            // The same header layout is used as the popup anchor and as headerBar below, so the
            // More menu is anchored to the whole bar rather than to the button.
            this.moreAnchorView = findView(R.id.header_nav_bar_linearlayout2);

            findView(R.id.btnHeaderBarBack).setOnClickListener(this);
            findView(R.id.btnMore).setOnClickListener(this);

            // Starts with no listeners; onMessage fills in downloadListener and listener only once
            // the page sends share and favorite info.
            this.shareManager = new MenuConfig();

            headerBar = findView(R.id.header_nav_bar_linearlayout2);
            this.titleView = (TextView) findView(R.id.tvHeaderBarTitle);
            this.titleView.setOnClickListener(new SpecialPageTitleClickListener(this));

            // getArguments() must be non-null here; a missing "url" key leaves the tab without a
            // page.
            String url = this.getArguments().getString("url");
            if (url != null) {
                this.browserTab.loadResolvedUrl(url);
            }

            // Marks the tab visible after the first load; onDestroy sends the matching false.
            this.onVisibilityChanged(true);
        }




        return super.onCreateView(arg0, arg1, arg2);
    }

    @Override
    public void onDestroy() {
        unregisterEvents();

        // Any exception while hiding the keyboard is only logged, so teardown of the web view
        // still runs.
        try {
            IoUtils.hideSoftInput(browserTab.getContext(), this.browserTab.getWindowToken());
        } catch (Exception e) {
            Logger.error(e);
        }

        // The isDestroyed check keeps the tab from being torn down twice, and removing it from its
        // parent first detaches it from the layout before destroy.
        if (this.browserTab != null && !this.browserTab.isDestroyed()) {
            this.onVisibilityChanged(false);

            ViewGroup parent = (ViewGroup) this.browserTab.getParent();

            if (parent != null) {
                parent.removeView(this.browserTab);
            }

            this.browserTab.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so title, share and favorite events raised while
        // the fragment is stopped are not received.
        this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
        this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
    }

    @Override
    public void onMessage(Message2 message) {

        switch (message.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                // extra carries the tab that raised the event; the identity check ignores events
                // from other tabs that share the same event center.
                if (message.extra == this.browserTab) {
                    this.titleView.setText((String)message.payload);
                }
                break;

            case WEBVIEW_EVENT_SET_SHARE_INFO:
                if (message.extra == this.browserTab) {
                    try {
                        // A payload of the wrong type is caught and logged, leaving the previous
                        // shareInfo and no download listener.
                        this.shareInfo = (ShareParameter)message.payload;
                        this.shareManager.downloadListener = this;

                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                break;
            case WEBVIEW_EVENT_SET_FAVORITE_INFO:
                if (message.extra == this.browserTab) {
                    try {
                        this.favoriteInfo = (StatItem)message.payload;
                        this.shareManager.listener = this;

                        // The initial favorite state is looked up by URL; a null payload throws
                        // inside the try and is only logged.
                        this.isFavorite = FavoriteChecker.isFavorite(this.favoriteInfo.url);

                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                break;
            default:
                // Event types not handled here fall through to the base fragment.
                super.onMessage(message);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                this.goBack();
                break;
            case R.id.btnSearch:
                NavigationUtil.openSearchPage();

                StatManager.getInstance().addStat("btn_newsearch`lby``");
                break;
            case R.id.btnMore:
                // Until the page has sent share or favorite info, the menu config has no listeners
                // attached.
                PopupManager.getInstance().showMenu(this.getActivity(), moreAnchorView, shareManager);
                break;
            case R.id.btnShare:
                StatHelper.sendStatFromTask(this.shareInfo);
                ShareUtils.shareByPlatform(this.getActivity(), this.shareInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownload() {
        StatHelper.sendStatFromTask(this.shareInfo);
        ShareUtils.shareByPlatform(this.getActivity(), this.shareInfo);
    }

    @Override
    public boolean isFavorited() {
        // Returns the cached flag set in onMessage, onRefresh and onDismiss, not a fresh lookup.
        return this.isFavorite;
    }

    @Override
    public void onRefresh() {
        // Adds the favorite and sets the local flag without checking the outcome of the toggle.
        GameUtil.toggleFavorite(this.favoriteInfo, true);
        this.isFavorite = true;
    }

    @Override
    public void onDismiss() {
        // Removes the favorite and clears the local flag in the same way.
        GameUtil.toggleFavorite(this.favoriteInfo, false);
        this.isFavorite = false;
    }
}
