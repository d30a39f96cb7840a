/*
 * Shows two lazily created web tabs for pages under the html root's netgame path, in a pager under
 * a header bar with two radio buttons and a sliding indicator. The flow matches the three-tab
 * category page: onCreateView builds the views and fixed tab URLs once, the pager asks getPageView
 * for pages, and selectTab uses each button's tag as a loaded flag. No query string is carried
 * over and no tab is loaded explicitly at creation; tab 0 loads when the pager first creates it.
 * Tapping the title scrolls the current tab to the top only after that tab has scrolled more than
 * 5 px.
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
import cn.brivovia.game9.biz.base.ui.CustomViewPager;
import cn.brivovia.game9.biz.base.ui.PageEventListener;
import cn.brivovia.game9.biz.base.ui.TabPagerAdapter;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

/**
 * 游戏日历页
 */
public class GameCalendarPage extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, PageEventListener, UpgradeChecker {
   /**
    * 标签的数量
    */
   private static final int TAB_COUNT = 2;

   /**
    * 标题
    */
   private TextView titleView;

   /**
    * A B 标签
    */
   private RadioButton[] tabButtons = new RadioButton[TAB_COUNT];

   /**
    * 游戏包Url和标签Url的基地址
    */
   protected String baseUrl;

   /**
    * A B标签的URL
    */
   private String[] tabUrls = new String[TAB_COUNT];

   /**
    * A B标签
    */
   private BrowserTab[] tabs = new BrowserTab[TAB_COUNT];

   /**
    * 标签容器
    */
   private CustomViewPager viewPager;

   private View navBar;


   /**
    * 标签指示器View
    */
   private View indicatorView;

   /**
    * 标签的宽度
    */
   private int tabWidth;

   /**
    * 标签指示器的偏移
    */
   private int indicatorOffset;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Runs once per fragment; later calls reuse rootView and the existing tabs.
      if (rootView == null) {
         /**
          * 初始化视图
          */
         rootView = inflater.inflate(R.layout.main_game_calendar_page, container, false);
         navBar = findView(R.id.nav_bar);
         titleView = (TextView) findView(R.id.tvHeaderBarTitle);
         titleView.setOnClickListener(this);
         findView(R.id.btnHeaderBarBack).setOnClickListener(this);
         findView(R.id.btnMore).setOnClickListener(this);

         initIndicator();

         setupViewPager();

         bindRadioButtons();

         /**
          * URL相关
          */
         // 获得游戏包URL的基地址
         baseUrl = NavigationUtil.getHtmlRootUrl(app);

         Bundle arg = getArguments();
         // getArguments() must not be null; here "url" only picks a starting tab and is not used
         // to build the tab URLs.
         String url = arg.getString("url");
         if (url != null) {
            /**
             * 初始化有各个标签对应的URL
             */
            buildTabUrls();

            /**
             * 如果请求URL中附加某个标签，则在默认打开A标签的条件下，加载某个指定的标签
             */
            int tab = GameUtil.getTabIndex(url);
            // With two tabs, only index 1 is acted on; 0 and out-of-range values leave the first
            // tab shown.
            if (tab > 0 && tab < TAB_COUNT) {
               // 加载指定的标签内容
               GameUtil.loadTab(tab, tabs, tabUrls, getActivity());
               // 切换到指定的标签并移动指示器过去
               GameUtil.selectTabAndMove(tab, viewPager, indicatorView, indicatorOffset, tabWidth, tabButtons);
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

   protected void buildTabUrls() {
      // These URLs carry no query parameters, so every call gives the same two URLs for a given
      // baseUrl.
      tabUrls[0] = baseUrl + "/netgame/event-1.html";
      tabUrls[1] = baseUrl + "/netgame/event-2.html";
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Each live tab is detached from its parent and destroyed after the base teardown; null or
      // already destroyed tabs are skipped.
      for (BrowserTab tab : tabs) {
         if (tab != null && !tab.isDestroyed()) {
            ViewGroup g = (ViewGroup) tab.getParent();
            if (g != null) {
               g.removeView(tab);
            }
            tab.destroy();
         }
      }
   }

   private void bindRadioButtons() {
      tabButtons[0] = (RadioButton) findView(R.id.rbButton0);
      tabButtons[0].setOnClickListener(this);
      tabButtons[1] = (RadioButton) findView(R.id.rbButton1);
      tabButtons[1].setOnClickListener(this);
   }

   private void setupViewPager() {
      // The cast needs the layout's viewPager to be a CustomViewPager.
      viewPager = (CustomViewPager) findView(R.id.viewPager);
      viewPager.setOnPageChangeListener(this);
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
      // On a 1080 px screen each tab is 540 px wide; with a 60 px indicator the offset is 240, so
      // the indicator under tab 0 starts 240 px in.
      tabWidth = getResources().getDisplayMetrics().widthPixels / TAB_COUNT; // px
      int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
      MarginLayoutParams lp = (MarginLayoutParams) indicatorView.getLayoutParams();
      lp.width = indicatorWidth;

      indicatorOffset = (tabWidth - indicatorWidth) / 2;
      // The indicator starts under tab 0; moving it to another tab is left to the selection and
      // scroll code.
      lp.leftMargin = indicatorOffset;
      indicatorView.requestLayout();
   }

   @Override
   public void onMessage(Message2 msg) {
      switch (msg.type) {
         case WEBVIEW_EVENT_SET_TITLE:
            // The header follows only the first tab, whichever page is visible.
            if (msg.extra == tabs[0]) {
               titleView.setText((String) msg.payload);
            }
            break;
         case WEBVIEW_EVENT_SET_TAB_TITLE:
            boolean found = false;
            int selectedIndex = 0;
            // Finds the sender by reference; a message from any other view is ignored.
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
                  // "index" is 1-based, so index 2 renames tabButtons[1]; without it the sender
                  // renames its own button. A missing "value" or a payload of another type throws
                  // and is logged.
                  if (o.has("index")) {
                     int index = o.getInt("index");
                     if (index < 1 || index > 3) {
                        Logger.log("H5Page#GameCalendarPage index is wrong!");
                        // Leaves the switch without renaming any button.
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
            super.onMessage(msg);
            break;
      }
   }

   public void dispatchBridgeEvent(int observerId, final String eventName, String commandParams, String callbackUrl) {
      // Broadcasts to each created, live tab; tabs not created yet receive nothing.
      for (BrowserTab tab : tabs) {
         if (tab != null && !tab.isDestroyed()) {
            JsBridgeDispatcher.notifyPackageStateChanged(tab, observerId, eventName, commandParams, callbackUrl);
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

   public void onPageTitleChanged(String title) {
   }

   public void updateUserAgent(NetworkState n) {
      // The network state argument is not read; one agent string is built and set on every live
      // tab.
      String userAgent = UserAgentBuilder.build(app);
      for (BrowserTab tab : tabs) {
         if (tab != null && !tab.isDestroyed()) {
            tab.getSettings().setUserAgentString(userAgent);
         }
      }
   }

   @Override
   public void onPageHidden() {
   }

   private void selectTab(int index, boolean refresh) {
      // Loads when a reload is forced or when the button has no tag yet, then sets the tag so
      // later calls without a forced reload skip the load.
      if (refresh || tabButtons[index].getTag() == null) {
         ensureTab(index);
         tabButtons[index].setTag(true);
         tabs[index].loadResolvedUrl(tabUrls[index]);
      }
   }

   @Override
   public View getPageView(int index) {
      // Creates the tab on first request, so the pager never gets a null page.
      ensureTab(index);
      return tabs[index];
   }

   private void ensureTab(int index) {
      // Only tab 0 loads its URL when it is created, which needs tabUrls[0] and tabButtons[0]
      // already set; tab 1 waits for selectTab.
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
            // The refresh runs only when canUpgrade reports that the current tab is scrolled more
            // than 5 px; near the top the tap does nothing.
            if (canUpgrade()) {
               refreshCurrentTab();

            }
            break;
         case R.id.btnSearch:
            NavigationUtil.openSearchPage();
            StatManager.getInstance().addStat("btn_newsearch`lby``");
            break;

         case R.id.rbButton0:
            // Tapping the visible tab's button reloads it; tapping the other button loads that
            // page only once, then the pager animates there.
            selectTab(0, viewPager.getCurrentItem() == 0);
            viewPager.setCurrentItem(0, true);
            break;
         case R.id.rbButton1:
            selectTab(1, viewPager.getCurrentItem() == 1);
            viewPager.setCurrentItem(1, true);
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
      scrollToTop(tabs[pos], false);
   }

   @Override
   public boolean canUpgrade() {
      int pos = viewPager.getCurrentItem();
      // A scrollY of 6 returns true and 5 returns false.
      return tabs[pos].getScrollY() > 5;
   }

   // 移动指示器
   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      MarginLayoutParams lp = (MarginLayoutParams) indicatorView.getLayoutParams();
      // Each page step moves the indicator by its width plus twice the offset, which equals
      // tabWidth when the division is exact; halfway from page 0 in the example above gives 240 +
      // 270 = 510.
      lp.leftMargin = indicatorOffset + tabWidth * position + (int) ((indicatorView.getWidth() + 2 * indicatorOffset) * positionOffset);
      indicatorView.requestLayout();
   }

   @Override
   public void onPageSelected(int position) {
      // Tells the newly shown page's script that it became the active tab.
      JsBridgeDispatcher.fireEvent(tabs[position], "tab_switch", null);
   }

   @Override
   public void onPageScrollStateChanged(int state) {
      // When a swipe settles, this checks the matching radio button and loads the page if it was
      // never loaded, without forcing a reload.
      if (state == ViewPager.SCROLL_STATE_IDLE) {
         int pos = viewPager.getCurrentItem();
         if (!tabButtons[pos].isChecked()) {
            tabButtons[pos].setChecked(true);
            selectTab(pos, false);
         }
      }
   }

   @Override
   public void dispatchTabEvent(final String event, final String params) {
      // Base handling runs first, then the event goes to every live tab's script.
      super.dispatchTabEvent(event, params);
      for (BrowserTab tab : tabs) {
         if (tab != null && !tab.isDestroyed()) {
            JsBridgeDispatcher.fireEvent(tab, event, params);
         }
      }
   }
}
