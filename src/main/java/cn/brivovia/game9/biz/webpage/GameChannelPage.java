/*
 * Hosts three forum web tabs in a custom pager, with a header title, three radio buttons and an
 * indicator bar that slides under the selected button. Pages come from TabPagerAdapter calling
 * back into getPageView, which creates each BrowserTab lazily and loads only the first tab at
 * once; the other tabs load on their first visit through a button click or a settled swipe. The
 * arrays tabs, tabButtons and tabUrls are parallel and indexed 0 to 2, and every handler assumes
 * all three buttons exist. Title events from the web pages update the header or the button labels,
 * and the dispatch methods push config, package and tab events into each live tab.
 */
package cn.brivovia.game9.biz.webpage;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.biz.base.browser.BrowserChromeClient;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.fragment.BaseFragment;
import cn.brivovia.game9.biz.base.ui.CustomViewPager;
import cn.brivovia.game9.biz.base.ui.PageEventListener;
import cn.brivovia.game9.biz.base.ui.TabPagerAdapter;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

/**
 * 游戏频道
 */
public class GameChannelPage extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PageEventListener, UpgradeChecker {

    private TextView titleView;
    private View navIndicator;
    private View navBar;
    private CustomViewPager viewPager;
    /**
     * Slots in tabs stay null until getPageView builds the page, so code that loops over them
     * skips null entries.
     */
    private BrowserTab[] tabs = new BrowserTab[3];
    private RadioButton[] tabButtons = new RadioButton[3];
    private String[] tabUrls = new String[3];
    /**
     * Set by updateIndicatorMargin and read by onPageScrolled to place the indicator.
     */
    private int tabWidth, indicatorMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; later calls reuse rootView and skip all setup, including
        // URL resolution and deep-link handling.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.main_game_channel_page, container, false);
            Logger.info("H5Page#GameChannelPage Contractors");
            eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
            eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
            navBar = findView(R.id.nav_bar);
            titleView = (TextView) findView(R.id.tvHeaderBarTitle);
            titleView.setOnClickListener(this);
            findView(R.id.btnHeaderBarBack).setOnClickListener(this);
            findView(R.id.btnMore).setOnClickListener(this);
            initIndicator();
            initViewPager();
            initTabButtons();

            // The URLs must be filled before any tab loads, because loadTabUrl and getPageView
            // read them by index.
            final String rootUrl = NavigationUtil.getHtmlRootUrl(app);
            tabUrls[0] = rootUrl + "/simpleforum-1.html";
            tabUrls[1] = rootUrl + "/simpleforum-2.html";
            tabUrls[2] = rootUrl + "/simpleforum-3.html";

            Logger.info("H5Page#GameChannelPage onShown");
            // A url argument can preselect a tab: GameUtil maps it to an index, which is loaded
            // and then selected with the indicator moved.
            String url = getArguments().getString("url");
            if (url != null) {
                int tab = GameUtil.getTabIndex(url);
                // Index 0 is excluded because the first tab is already shown and loaded by
                // getPageView; out-of-range results are ignored.
                if (tab > 0 && tab < 3) {
                    GameUtil.loadTab(tab, tabs, tabUrls , getContext());
                    GameUtil.selectTabAndMove(tab, viewPager, navIndicator, indicatorMargin, tabWidth, tabButtons);
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void registerEvents() {
        super.registerEvents();
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
    }

    @Override
    protected void unregisterEvents() {
        super.unregisterEvents();
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
    }

    private void initTabButtons() {
        tabButtons[0] = (RadioButton) findView(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (RadioButton) findView(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2] = (RadioButton) findView(R.id.rbButton2);
        tabButtons[2].setOnClickListener(this);
        // Only the first button starts orange, matching the pager's initial page 0.
        tabButtons[0].setTextColor(getResources().getColor(R.color.tab_orange));
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findView(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // The adapter builds pages through getPageView, so the page count of 3 must match the array
        // sizes.
        viewPager.setAdapter(new TabPagerAdapter(3 , this));
    }

    private void initIndicator() {
        navIndicator = findView(R.id.topNavIndicator);
        updateIndicatorMargin();
    }

    private void updateIndicatorMargin() {
        // Worked example: on a 1080 px wide screen tabWidth is 360; with a 120 px indicator the
        // margin is (360 - 120) / 2 = 120, centring the bar under the first tab.
        tabWidth = getResources().getDisplayMetrics().widthPixels / 3;
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
        ViewGroup.MarginLayoutParams lParam = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorMargin = (tabWidth - indicatorWidth) / 2;
        lParam.leftMargin = indicatorMargin;
        navIndicator.requestLayout();
    }

    /**
     * Lets a web page turn pager swiping off while it handles its own horizontal touch gestures.
     */
    public void onTouchScrollChanged(boolean touchScrollable, WebView webView) {
        if (viewPager != null) {
            viewPager.setEnableTouchScrollForViewPager(touchScrollable);
        }
    }

    @Override
    public void onMessage(Message2 event) {
        switch (event.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                // Only the first tab may change the header title; title events from the other tabs
                // are dropped.
                if (event.extra == tabs[0]) {
                    titleView.setText((String) event.payload);
                }
                break;

            case WEBVIEW_EVENT_SET_TAB_TITLE:
                boolean posted = false;
                // Finds which of this page's tabs sent the event; the loop does not stop early, so
                // the last matching slot would win.
                int index = 0 ; 

                for (int i = 0; i < tabs.length; i++) {
                    if(event.extra == tabs[i] ){
                        index = i ; 
                        posted = true ; 
                    }
                }                     
                // Events from web views that do not belong to this page leave the labels
                // unchanged.
                if(!posted){
                   break ; 
                }
                try {
                    JSONObject params = (JSONObject) event.payload;
                    String title = params.getString("value");
                    // A payload index is 1-based and may relabel any button: index 2 sets
                    // tabButtons[1]. Values outside 1 to 3 are logged and ignored.
                    if (params.has("index")) {
                        int i = params.getInt("index");
                        if (i < 1 || i > 3) {
                            Logger.warn("H5Page#GameChannelPage index is wrong!");
                            break;
                        } else {
                            tabButtons[i - 1].setText(title);
                            break;
                        }

                    }
                    // Without an index, the sending tab relabels its own button.
                    tabButtons[index].setText(title);
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;

            default:
                super.onMessage(event);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewGroup.MarginLayoutParams lParam = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        // The indicator advances by indicatorWidth + 2 * margin, about one tabWidth, per page.
        // With tabWidth 360 and margin 120, position 1 at offset 0.5 gives 360 + 120 + 180 = 660.
        lParam.leftMargin = (tabWidth * position) + indicatorMargin + (int) ((navIndicator.getWidth() + 2 * indicatorMargin) * positionOffset);
        navIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        Resources resources = getResources();
        // All buttons are reset to the normal colour first, so exactly one ends up orange.
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setTextColor(resources.getColor(R.color.light_black));
        }
        tabButtons[position].setTextColor(resources.getColor(R.color.tab_orange));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a swipe settles, the button is checked and its tab loads on first visit. Button
        // clicks take the onClick path instead.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int position = viewPager.getCurrentItem();
            if (!tabButtons[position].isChecked()) {
                tabButtons[position].setChecked(true);
                loadTabUrl(position);
            }
        }
    }

    private void loadTabUrl(int tabIndex) {
        // The button's tag marks a tab as already loaded, so each URL loads once; tabs[tabIndex]
        // must already have been built by getPageView.
        if (tabButtons[tabIndex].getTag() == null) {
            tabButtons[tabIndex].setTag(true);
            tabs[tabIndex].loadResolvedUrl(tabUrls[tabIndex]);
        }
    }

    @Override
    public View getPageView(int index) {
        // Tabs are built on demand and kept in the array, so the pager gets the same view back on
        // every later request.
        if (tabs[index] == null) {
            tabs[index] = new BrowserTab(getContext(), new MainBrowserViewClient(), BrowserChromeClient.getInstance());
            // The first tab loads immediately and is flagged through its button tag, so
            // loadTabUrl(0) will not load it a second time.
            if (index == 0) {
                tabButtons[index].setTag(true);
                tabs[index].loadResolvedUrl(tabUrls[index]);
            }
        }
        return tabs[index];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                goBack();
                break;

            case R.id.tvHeaderBarTitle:
                // Tapping the title scrolls to the top only when the current tab has been scrolled
                // down.
                if (canUpgrade()) {
                    scrollCurrentToTop();
                }
                break;

            case R.id.rbButton0:
                viewPager.setCurrentItem(0, true);
                loadTabUrl(0);
                break;

            case R.id.rbButton1:
                viewPager.setCurrentItem(1, true);
                loadTabUrl(1);
                break;

            case R.id.rbButton2:
                viewPager.setCurrentItem(2, true);
                loadTabUrl(2);
                break;

            case R.id.btnMore:
                PopupManager.getInstance().showMenuDefault(getContext(), navBar);
                break;
        }
    }

    public void dispatchScript(String script) {
        // Each broadcast skips slots that were never created and tabs that are already destroyed.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JsBridgeDispatcher.notifyConfigChanged(tab, script);
            }
        }
    }

    public void dispatchEvent(int event, String pkgName, String url, String extra) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JsBridgeDispatcher.notifyPackageStateChanged(tab, event, pkgName, url, extra);
            }
        }
    }

    public void updateUserAgent(NetworkState networkState) {
        String ua = cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder.build(getContext());
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                tab.getSettings().setUserAgentString(ua);
            }
        }
    }

    public void destroyTabs() {
        for (BrowserTab tab : tabs) {
            if (tab != null) {
                // Each tab is detached from its parent before it is destroyed.
                ViewGroup parent = (ViewGroup) tab.getParent();
                if (parent != null) {
                    parent.removeView(tab);
                }
                tab.destroy();
            }
        }
    }

    public void onUserVisibleChanged(boolean userVisible) {
    }

    public void scrollCurrentToTop() {
        int index = viewPager.getCurrentItem();
        BrowserTab tab = tabs[index];
        scrollToTop(tab, false);
    }

    @Override
    public void dispatchTabEvent(String event, String data) {
        super.dispatchTabEvent(event, data);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JsBridgeDispatcher.fireEvent(tab, event, data);
            }
        }
    }

    @Override
    public boolean canUpgrade() {
        int index = viewPager.getCurrentItem();
        BrowserTab tab = tabs[index];
        // Counts as scrolled only beyond 5 px, so tiny offsets do not trigger scroll-to-top.
        return tab.getScrollY() > 5;
    }
}
