/*
 * Hosts a three-tab activity screen whose pages are BrowserTab web views in a CustomViewPager,
 * with radio buttons and a sliding indicator bar above them. Page views are created lazily in
 * getPageView. Each tab's URL is loaded only on first selection, tracked by a tag on its radio
 * button, except tab 0, which loads as soon as its view is created. Button clicks, swipes and
 * PAGE_SWITCH_TAB events all lead to setCurrentItem plus selectTab, while onPageSelected and
 * onPageScrolled keep the button highlight and indicator in step. Pages can set the header or tab
 * titles through events, and the dispatch methods push notices into every live tab.
 */
package cn.brivovia.game9.biz.activity;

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
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

/**
 * 活动界面
 */
public class ActivityPage extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PageEventListener {

    private CustomViewPager viewPager;
    private View topNavIndicator;
    private View topNavIndicatorLeft;
    private View topNavIndicatorRight;
    /**
     * Indexed 0 to 2 in step with tabButtons and tabUrls; an entry stays null until getPageView
     * builds it.
     */
    private BrowserTab[] tabs = new BrowserTab[3];
    private RadioButton[] tabButtons = new RadioButton[3];
    private TextView titleView;
    /**
     * Filled by initPage; entry 0 may then be replaced by the "url" argument in onCreateView.
     * selectTab and getPageView read these addresses when loading a tab.
     */
    private String[] tabUrls = new String[3];
    private int tabWidth;//每个 tab 的宽度
    private int screenWidth;//屏幕的宽度
    private boolean urlLoaded = false;//标记传入的 url 是否已设为第一个 tab 的地址

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once per fragment instance; later calls reuse rootView and skip
        // both initialisation and the handling of the url argument.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.act_main_page, container, false);
            initPage();//初始化页面
            Bundle argument = getArguments();
            // The fragment must be created with an arguments Bundle; if the "url" key is absent,
            // the default tab URLs stay as they are.
            String targetUrl = argument.getString("url");
            if (targetUrl != null) {
                int index ;
                // This runs after initPage, so the passed URL replaces the default main.html
                // address for tab 0 instead of being overwritten by it.
                if(!urlLoaded){
                    tabUrls[0] = targetUrl;
                    urlLoaded = true;
                }
                index = GameUtil.getTabIndex(targetUrl);
                // Only tabs 1 and 2 are switched to here; tab 0 is already the selected page and
                // loads its URL when its view is created.
                if (index > 0&&index<3) {
                    //如果需要直接显示第一个tab,则不需要load resolvedURL
                    GameUtil.loadTab(index, tabs, tabUrls, getActivity());
                    if (!tabButtons[index].isChecked()) {
                        tabButtons[index].setChecked(true);
                        tabButtons[index].setTextColor(app.getResources().getColor(R.color.tab_orange_act));
                        tabButtons[index].setCompoundDrawablesWithIntrinsicBounds(R.drawable.act_tab_logo, 0, R.drawable.act_tab_transparent, 0);
                        updateIndicator(index);
                        viewPager.setCurrentItem(index, true);
                        selectTab(index);
                    }
                }
                // Tells tab 0's page it is visible; onDestroy sends the matching false.
                setFirstTabVisibility(true);
                getPageView(index).requestFocus();
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Subscribes to the three event types handled in onMessage; unregisterEvents removes the same
     * three, keeping the pair symmetric.
     */
    @Override
    protected void registerEvents() {
        super.registerEvents();
        /* webviewEvent */
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE,this);
        eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventCenter.addListener(EventType.PAGE_SWITCH_TAB, this);
    }

    @Override
    protected void unregisterEvents() {
        super.unregisterEvents();
        /* webviewEvent */
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TITLE,this);
        eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
        eventCenter.removeListener(EventType.PAGE_SWITCH_TAB, this);
    }

    private void initPage() {
        screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // tabWidth is a third of the screen width in pixels, so 720 px gives 240. It must be set
        // before initTopNavIndicators, whose updateIndicator call uses it.
        tabWidth = screenWidth / 3;
        initHeader();//初始化title header
        initTopNavIndicators();//初始化顶部导航Indicators
        initViewPager();//初始化ViewPager
        initTabButtons();
        String urlRoot = NavigationUtil.getHtmlRootUrl(app);
        tabUrls[0] = urlRoot + "/activity/main.html";
        tabUrls[1] = urlRoot + "/activity/prizeExchange.html";
        tabUrls[2] = urlRoot + "/activity/scoreboard.html";
        // Records one statistics event each time the page is initialised.
        StatManager.getInstance().addStat("detail_activity`sjbhd``");
    }

    private void initHeader(){
        titleView = (TextView) findView(R.id.tvHeaderBarTitle);
        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        findView(R.id.btnSearch).setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        Logger.debug("H5Page#ActPage onDestroy", new Object[0]);
        setFirstTabVisibility(false);
        super.onDestroy();
    }

    private void initTabButtons() {
        tabButtons[0] = (RadioButton) findView(R.id.rbButton0);
        tabButtons[1] = (RadioButton) findView(R.id.rbButton1);
        tabButtons[2] = (RadioButton) findView(R.id.rbButton2);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1].setOnClickListener(this);
        tabButtons[2].setOnClickListener(this);
        // Button 0 starts highlighted in orange with the logo drawable, matching the ViewPager's
        // initial page 0.
        tabButtons[0].setTextColor(app.getResources().getColor(R.color.tab_orange_act));
        tabButtons[0].setCompoundDrawablesWithIntrinsicBounds(R.drawable.act_tab_logo, 0, R.drawable.act_tab_transparent, 0);
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findView(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        // This fragment is passed to the adapter as its PageEventListener; its getPageView
        // override supplies the views for the three pages.
        TabPagerAdapter adapter = new TabPagerAdapter(3, this);
        viewPager.setAdapter(adapter);
    }

    private void initTopNavIndicators() {
        topNavIndicator = findView(R.id.topNavIndicator);
        topNavIndicatorLeft = findView(R.id.topNavIndicatorLeft);
        topNavIndicatorRight = findView(R.id.topNavIndicatorRight);
        updateIndicator(0);
    }

    /**
     * Places the indicator by sizing the spacer view to its left: that spacer spans the preceding
     * tabs plus a centring margin. For example, a 720 px screen, tabWidth 240 and an indicator 80
     * px wide give a margin of 80. For index 1 the left spacer is then 240 + 80 = 320 px, which
     * centres the indicator under the second tab.
     */
    private void updateIndicator(int screenIndex) {


        int width = app.getResources().getDimensionPixelOffset(R.dimen.nav_indicator_width_3_tab_item_720);

        int margin = (tabWidth - width) / 2;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topNavIndicatorLeft.getLayoutParams();
        ViewGroup.MarginLayoutParams lpRight = (ViewGroup.MarginLayoutParams) topNavIndicatorRight.getLayoutParams();
        lp.width = screenIndex * tabWidth + margin;
        lpRight.width = screenWidth - margin - width;
        // Asks the container to lay out again, so the changed spacer widths take effect.
        topNavIndicator.requestLayout();
    }

    /**
     * Does nothing before initViewPager has run, because viewPager is still null then.
     */
    public void setTouchScrollEnabled(boolean b, WebView x5WebView) {
        if (viewPager != null) {
            viewPager.setEnableTouchScrollForViewPager(b);
        }
    }

    @Override
    public void onMessage(Message2 msg) {
        // index stays 0 for WEBVIEW_EVENT_SET_TITLE, so only the page in tab 0 can change the
        // header title.
        int index = 0;
        boolean found = false;
        switch (msg.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                if (msg.extra == tabs[index]) {
                    titleView.setText((String) msg.payload);
                }
                break;
            case WEBVIEW_EVENT_SET_TAB_TITLE:
                // Finds the tab that sent the message by identity against msg.extra; if no tab
                // matches, the message is ignored.
                for (int i = 0; i < 3; i++) {
                    if (msg.extra == tabs[i]) {
                        index = i;
                        found = true;
                    }
                }
                if (found) {
                    try {
                        JSONObject json = (JSONObject) msg.payload;
                        String title = json.getString("value");
                        // An explicit 1-based "index" lets a page rename any tab: index 2 sets
                        // tabButtons[1], and values outside 1 to 3 are logged and dropped. Without
                        // it, the sender's own button is renamed.
                        if (json.has("index")) {
                            int i = json.getInt("index");
                            if(i<1||i>3){
                                Logger.warn("H5Page#ActPage index is wrong!");
                                break;
                            }else{
                                tabButtons[i-1].setText(title);
                                break;
                            }
                        }else {
                            tabButtons[index].setText(title);
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                break;
            case PAGE_SWITCH_TAB:
                try {

                    // A result of -1 means the message names no tab to switch to.
                    int i = GameUtil.parseSwitchIndex(msg);
                    if (-1 != i) {
                        selectTab(i);
                        viewPager.setCurrentItem(i, true);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                break;
            default:
                super.onMessage(msg);
                break;
        }
    }

    /**
     * Slides the indicator continuously during a swipe. width + 2 * margin equals tabWidth, give
     * or take integer rounding, so the left spacer moves from one tab's centred offset to the next
     * as positionOffset runs from 0 to 1. For example, tabWidth 240, width 80, margin 80, position
     * 0 and offset 0.5 give left = 80 + 0 + 120 = 200 and right = 720 - 80 - 200 = 440. Together
     * 200, 80 and 440 fill the 720 px screen.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        int width = app.getResources().getDimensionPixelOffset(R.dimen.nav_indicator_width_3_tab_item_720);

        int margin = (tabWidth - width) / 2;
        ViewGroup.MarginLayoutParams lpLeft = (ViewGroup.MarginLayoutParams) topNavIndicatorLeft.getLayoutParams();
        ViewGroup.MarginLayoutParams lpRight = (ViewGroup.MarginLayoutParams) topNavIndicatorRight.getLayoutParams();
        lpLeft.width = margin + (position * tabWidth + (int) ((width + 2 * margin) * positionOffset));
        lpRight.width = screenWidth - width - lpLeft.width;
        topNavIndicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        // Every button is reset to white text and transparent drawables before the selected one is
        // highlighted, so only one shows the orange style.
        for (RadioButton button : tabButtons) {
            button.setTextColor(app.getResources().getColor(R.color.white));
            button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.act_tab_transparent, 0, R.drawable.act_tab_transparent, 0);
        }


        tabButtons[position].setTextColor(app.getResources().getColor(R.color.tab_orange_act));
        tabButtons[position].setCompoundDrawablesWithIntrinsicBounds(R.drawable.act_tab_logo, 0, R.drawable.act_tab_transparent, 0);
        if (position == 0) {
            StatManager.getInstance().addStat("tab_activity`hdzy``");
        } else if (1 == position) {
            StatManager.getInstance().addStat("tab_activity`jjdh``");
        } else if (2 == position) {
            StatManager.getInstance().addStat("tab_activity`jjb``");
        }
        // Tells the newly shown page through the JS bridge that it became the current tab;
        // tabs[position] must already have been created by getPageView.
        JsBridgeDispatcher.fireEvent(tabs[position], "tab_switch", null);
        tabs[position].requestFocus();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager.SCROLL_STATE_IDLE: once a swipe settles, the page it landed on gets
        // its button checked and, on a first visit, its URL loaded.
        if (state == 0) {
            int position = viewPager.getCurrentItem();
            if (!tabButtons[position].isChecked()) {
                tabButtons[position].setChecked(true);
                selectTab(position);
            }
        }
    }

    /**
     * The button's tag serves as the loaded flag: null means the tab's URL has not been requested
     * yet, so repeated selection does not reload it. tabs[position] must not be null here.
     */
    private void selectTab(int position) {
        if (tabButtons[position].getTag() == null) {
            tabButtons[position].setTag(true);
            tabs[position].loadResolvedUrl(tabUrls[position]);
        }
    }


    @Override
    public View getPageView(int position) {
        // Web views are created on first request and then cached. Only tab 0 starts loading at
        // creation, and it sets its tag so that selectTab will not load it a second time.
        if (tabs[position] == null) {
            tabs[position] = new BrowserTab(getActivity(), new MainBrowserViewClient(), BrowserChromeClient.getInstance());
            if(position==0){ //只有第一个webview 初始化url
                tabButtons[position].setTag(true);
                tabs[position].loadResolvedUrl(tabUrls[position]);
            }
        }
        return tabs[position];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                goBack();
                break;
            case R.id.tvHeaderBarTitle:
                onTitleClick();
                break;
            case R.id.btnSearch:
                NavigationUtil.openSearchPage();
                break;
            // Each button moves the pager and also calls selectTab. onPageScrollStateChanged skips
            // buttons that are already checked, and a clicked radio button already is, so without
            // this call the tab would not load.
            case R.id.rbButton0:
                viewPager.setCurrentItem(0, true);
                selectTab(0);
                break;
            case R.id.rbButton1:
                viewPager.setCurrentItem(1, true);
                selectTab(1);
                break;
            case R.id.rbButton2:
                viewPager.setCurrentItem(2, true);
                selectTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * This method and the three dispatch and update methods after it skip tabs not yet created or
     * already destroyed.
     */
    public void dispatchEventToTabs(String eventName) {
        for (BrowserTab t: tabs) {
            if (t!=null&& !t.isDestroyed()) {
                JsBridgeDispatcher.notifyConfigChanged(t, eventName);
            }
        }
    }

    public void dispatchCallbackToTabs(int taskId, String packageName, String gameName, String resultState) {
        for (BrowserTab t: tabs) {
            if (t!=null&& !t.isDestroyed()) {
                JsBridgeDispatcher.notifyPackageStateChanged(t, taskId, packageName, gameName, resultState);
            }
        }
    }

    public void updateUserAgent(NetworkState netState) {
        // The user agent is built once and applied to every live tab.
        String userAgent = cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder.build(app);
        for (BrowserTab t: tabs) {
            if (t!=null&& !t.isDestroyed()) {
                t.getSettings().setUserAgentString(userAgent);
            }
        }
    }

    /**
     * Each web view is detached from its parent before being destroyed. The array keeps the
     * destroyed objects, which is why the other loops check isDestroyed.
     */
    public void destroyTabs() {
        for (BrowserTab t: tabs) {
            if (t != null) {
                ViewGroup vg = (ViewGroup) t.getParent();
                if (vg != null) {
                    vg.removeView(t);
                }

                t.destroy();
            }
        }
    }

    /**
     * Tapping the header title scrolls the page in the currently shown tab to the top.
     */
    public void onTitleClick() {
        int index = viewPager.getCurrentItem();
        scrollToTop(tabs[index], false);
    }

    /**
     * Sends tab 0's visibility to its page over the JS bridge; it is called with true in
     * onCreateView and with false in onDestroy.
     */
    public void setFirstTabVisibility(boolean visible) {
        JsBridgeDispatcher.notifyVisibleChanged(tabs[0], visible);
    }

    /**
     * Forwards the event and its data to the base class first, then fires it in every live tab's
     * page.
     */
    @Override
    public void dispatchTabEvent(String eventName, String data) {
        super.dispatchTabEvent(eventName, data);
        for (BrowserTab t: tabs) {
            if (t != null && !t.isDestroyed()) {
                JsBridgeDispatcher.fireEvent(t, eventName, data);
            }
        }
    }
}
