/*
 * Hosts three lazily created web tabs in a ViewPager, under a header bar with a title, back and
 * more buttons, three radio buttons and a sliding indicator. onCreateView builds the views once
 * and derives each tab URL from the html root plus the query string of the "url" argument. It then
 * loads tab 0 and may jump to a tab named in that URL. Radio clicks, swipes and page-settle
 * callbacks all go through selectTab, which uses each button's tag as a "loaded" flag so a URL is
 * fetched once unless a reload is forced. Web pages set the header and button titles through
 * event-center messages, and the dispatch methods broadcast native events to every live tab.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.biz.base.browser.BrowserChromeClient;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.fragment.BaseFragment;
import cn.brivovia.game9.biz.base.ui.PageEventListener;
import cn.brivovia.game9.biz.base.ui.TabPagerAdapter;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

public class CategoryDetailPage extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PageEventListener {
    /**
     * 游戏包Url和标签Url的基地址
     */
    protected String baseUrl;

    /**
     * 标签的数量
     */
    private static final int TAB_COUNT = 3;

    /**
     * 导航容器
     */
    private View navBar;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * A B C标签
     */
    private RadioButton[] tabButtons = new RadioButton[TAB_COUNT];

    /**
     * A B C标签的URL
     */
    private String[] tabUrls = new String[TAB_COUNT];

    /**
     * A B C标签
     */
    private BrowserTab[] tabs = new BrowserTab[TAB_COUNT];

    /**
     * 标签容器
     */
    private ViewPager viewPager;

    /**
     * 标签指示器View
     */
    private View indicatorView;

    /**
     * 标签指示器的偏移
     */
    private int indicatorOffset;

    /**
     * 标签的宽度
     */
    private int tabWidth;

    /**
     * The current page index.
     */
    private int currentIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole setup runs only while rootView is null, so a re-created view reuses the same
        // tabs and their loaded state.
        if (rootView == null) {
            /**
             * 初始化视图
             */
            rootView = inflater.inflate(R.layout.main_category_detail_page, container, false);
            navBar = findView(R.id.nav_bar);
            titleView = (TextView) findView(R.id.tvHeaderBarTitle);
            titleView.setOnClickListener(this);
            findView(R.id.btnHeaderBarBack).setOnClickListener(this);
            findView(R.id.btnMore).setOnClickListener(this);

            // The indicator is laid out first because it needs only currentIndex and the screen
            // width, not the pager or the buttons.
            initIndicator();
            setupViewPager();
            bindRadioButtons();

            /**
             * URL相关
             */
            // 获得游戏包URL的基地址
            baseUrl = NavigationUtil.getHtmlRootUrl(app);

            // getArguments() must not be null here; a null "url" skips all URL building, and this
            // method then loads no tab.
            Bundle arg = getArguments();
            String url = arg.getString("url");
            if (url != null) {
                /**
                 * 得到原始URL中所有的查询参数
                 */
                String params = "";
                // Everything from the first '?' on is kept, including the '?' itself: for
                // ".../x?id=5" params is "?id=5", and a URL with no query gives "".
                int i = url.indexOf('?');
                if (i != -1) {
                    params = url.substring(i);
                }

                /**
                 * 初始化有各个标签对应的URL
                 */
                buildTabUrls(tabUrls, params);

                // With refresh true, this creates tab 0 through ensureTab and loads its URL, so
                // tabs[currentIndex] is non-null at the next check.
                selectTab(currentIndex, true);

                if (tabs[currentIndex] != null) {
                    tabs[currentIndex].loadResolvedUrl(tabUrls[currentIndex]);
                    // The tag marks the tab as loaded, so a later selectTab with refresh false
                    // won't fetch it again.
                    tabButtons[currentIndex].setTag(true);
                    tabButtons[currentIndex].setChecked(true);
                    viewPager.setCurrentItem(currentIndex, true);
                }

                /**
                 * 如果请求URL中附加某个标签，则在默认打开A标签的条件下，加载某个指定的标签
                 */
                int tabIndex = GameUtil.getTabIndex(url);
                // Only indices 1 and 2 switch tabs; 0 is already shown, and any out-of-range value
                // is ignored and leaves tab 0 selected.
                if (tabIndex > 0 && tabIndex < TAB_COUNT) {

                    // 加载指定的标签内容
                    GameUtil.loadTab(tabIndex, tabs, tabUrls, getActivity());

                    // 切换到指定的标签并移动指示器过去
                    GameUtil.selectTabAndMove(tabIndex, viewPager, indicatorView, indicatorOffset, tabWidth, tabButtons);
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

    @Override
    public void onDestroy() {
        // Each live tab is removed from its parent before it is destroyed; null or already
        // destroyed tabs are skipped, and the base teardown runs last.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                ViewGroup g = (ViewGroup) tab.getParent();
                if (g != null) {
                    g.removeView(tab);
                }
                tab.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * <p>不同的页面可以重写此方法，来得到不同的URL栈</p>
     *
     * @param urls
     * @param params
     */
    protected void buildTabUrls(String[] urls, String params) {
        // With params "?id=5" the first URL becomes baseUrl + "/category/detail-1.html?id=5"; urls
        // must have at least three slots.
        urls[0] = baseUrl + "/category/detail-1.html" + params;
        urls[1] = baseUrl + "/category/detail-2.html" + params;
        urls[2] = baseUrl + "/category/detail-3.html" + params;
    }

    /**
     * The buttons must be bound before ensureTab(0) runs, because creating tab 0 sets its button's
     * tag.
     */
    private void bindRadioButtons() {
        tabButtons[0] = (RadioButton) findView(R.id.rbButton0);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (RadioButton) findView(R.id.rbButton1);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2] = (RadioButton) findView(R.id.rbButton2);
        tabButtons[2].setOnClickListener(this);
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findView(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // The adapter gets this fragment as its page source, so pages come from getPageView and
        // each tab view is created on demand.
        TabPagerAdapter adapter = new TabPagerAdapter(TAB_COUNT, this);
        viewPager.setAdapter(adapter);
    }

    private void initIndicator() {
        indicatorView = findView(R.id.topNavIndicator);
        layoutIndicator();
    }

    /**
     * The indicator of the top navigation is positioned at the center of its
     * tab.
     */
    private void layoutIndicator() {
        // On a 1080 px wide screen tabWidth is 360; with a 60 px indicator the offset is 150, and
        // tab 1 puts the indicator at 150 + 360 = 510.
        tabWidth = app.getResources().getDisplayMetrics().widthPixels / TAB_COUNT; // px
        int indicatorWidth = app.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item); //px
        MarginLayoutParams lp = (MarginLayoutParams) indicatorView.getLayoutParams();
        lp.width = indicatorWidth;

        indicatorOffset = (tabWidth - indicatorWidth) / 2;
        lp.leftMargin = indicatorOffset + tabWidth * currentIndex;
        indicatorView.requestLayout();
    }

    public void onPageTitleChanged(String title) {
    }

    @Override
    public void onMessage(Message2 msg) {
        switch (msg.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                // Only the tab at currentIndex, which nothing in this class changes from 0, may
                // set the header title; titles from other tabs are dropped.
                if (msg.extra == tabs[currentIndex]) {
                    titleView.setText((String) msg.payload);
                }
                break;
            case WEBVIEW_EVENT_SET_TAB_TITLE:
                boolean found = false;
                int selectedIndex = 0;
                // Finds the sending tab by reference; a message from any other view is ignored.
                for (int i = 0; i < TAB_COUNT; i++) {
                    if (msg.extra == tabs[i]) {
                        found = true;
                        selectedIndex = i;
                    }
                }
                if (found) {
                    try {
                        JSONObject o = (JSONObject) msg.payload;
                        String t = o.getString("value");
                        // "index" is 1-based, so index 2 renames tabButtons[1]; without it the
                        // sending tab renames its own button. A missing "value" or a non-JSON
                        // payload throws and is logged by the catch.
                        if (o.has("index")) {
                            int index = o.getInt("index");
                            if (index < 1 || index > 3) {
                                Logger.log("H5Page#CategoryDetailPage index is wrong!");
                                // This break leaves the switch, so no button text changes.
                                break;
                            }
                            tabButtons[index - 1].setText(t);
                        } else {
                            tabButtons[selectedIndex].setText(t);
                        }
                    } catch (Exception ignore) {
                        Logger.logException(ignore);
                    }
                }
                break;
            default:
                // Other event types go to the base fragment.
                super.onMessage(msg);
                break;
        }
    }

    // 移动指示器
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        MarginLayoutParams lp = (MarginLayoutParams) indicatorView.getLayoutParams();
        // The indicator width plus twice the offset equals tabWidth when the division is exact, so
        // with positionOffset 0.5 from page 0 the 60 px indicator moves from 150 to 150 + 180 =
        // 330 in the example above.
        lp.leftMargin = indicatorOffset + tabWidth * position + (int) ((indicatorView.getWidth() + 2 * indicatorOffset) * positionOffset);
        indicatorView.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        // Tells the newly shown page's script that it became the active tab, then scrolls that tab
        // to a fixed small vertical offset.
        JsBridgeDispatcher.fireEvent(tabs[position], "tab_switch", null);
        if (tabs[position] != null) {
            tabs[position].scrollTo(0, 4);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a swipe settles, the matching radio button is checked and the page is loaded if it
        // never was, without forcing a reload.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int pos = viewPager.getCurrentItem();
            if (!tabButtons[pos].isChecked()) {
                tabButtons[pos].setChecked(true);
                selectTab(pos, false);
            }
        }
    }

    private void selectTab(int index, boolean refresh) {
        // Loads when a reload is forced or when the button has no tag yet; in both cases the tag
        // is set afterwards.
        if (refresh || tabButtons[index].getTag() == null) {
            ensureTab(index);
            tabButtons[index].setTag(true);
            tabs[index].loadResolvedUrl(tabUrls[index]);
        }
    }

    @Override
    public View getPageView(int index) {
        // Creating the tab on demand means the pager never gets a null view.
        ensureTab(index);
        return tabs[index];
    }

    private void ensureTab(int index) {
        // Only tab 0 loads when it is created, which needs tabUrls[0] to be built already; tabs 1
        // and 2 stay blank until selectTab loads them.
        if (tabs[index] == null) {
            tabs[index] = new BrowserTab(getActivity(), new MainBrowserViewClient(), BrowserChromeClient.getInstance());
            if (index == 0) {
                tabButtons[index].setTag(true);
                tabs[index].loadResolvedUrl(tabUrls[index]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                goBack();
                break;
            case R.id.tvHeaderBarTitle:
                refreshCurrentTab();
                break;

            case R.id.rbButton0:
                // Tapping the button of the page already shown reloads it; tapping another button
                // loads that page only if it isn't loaded yet, and then the pager animates to it.
                selectTab(0, viewPager.getCurrentItem() == 0);
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.rbButton1:
                selectTab(1, viewPager.getCurrentItem() == 1);
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.rbButton2:
                selectTab(2, viewPager.getCurrentItem() == 2);
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.btnMore:
                PopupManager.getInstance().showMenuDefault(getActivity(), navBar);
                break;
        }
    }

    public void onUserVisibleChanged(boolean isVisible) {
    }

    public void refreshCurrentTab() {
        int pos = viewPager.getCurrentItem();
        // Tapping the title uses this to scroll the visible tab back to the top.
        scrollToTop(tabs[pos], false);
    }

    public void dispatchBridgeEvent(int observerId, final String eventName, String commandParams, String callbackUrl) {
        // Broadcasts to every created, live tab; tabs not created yet receive nothing.
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JsBridgeDispatcher.notifyPackageStateChanged(tab, observerId, eventName, commandParams, callbackUrl);
            }
        }
    }

    public void updateUserAgent(NetworkState n) {
        // The network state argument is not read; the agent string is built once and set on every
        // live tab.
        String userAgent = UserAgentBuilder.build(app);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                tab.getSettings().setUserAgentString(userAgent);
            }
        }
    }

    @Override
    public void dispatchTabEvent(final String event, final String params) {
        // Base handling runs first, then the event reaches every live tab's script.
        super.dispatchTabEvent(event, params);
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JsBridgeDispatcher.fireEvent(tab, event, params);
            }
        }
    }

    public void dispatchNotice(String params) {
        for (BrowserTab tab : tabs) {
            if (tab != null && !tab.isDestroyed()) {
                JsBridgeDispatcher.notifyFollowStateChanged(tab, params);
            }
        }
    }

    @Override
    public void onPageHidden() {
    }
}
