/*
 * Shows three web-page tabs in a swipeable pager, with radio buttons and a sliding indicator bar
 * that track the selected page. On first view creation it reads an optional "url" argument to pick
 * the starting tab and the query string that every tab URL carries. Each BrowserTab is created
 * lazily and loaded at most once unless a refresh is requested; the radio button's tag records
 * that its tab has been loaded. Web pages reach back through event-center messages that set the
 * header title, tab labels, active tab, share data and favorite data. Bridge events are forwarded
 * to every tab that exists and is not destroyed, and all tabs are destroyed with the view.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.brivovia.game9.biz.favorite.FavoriteChecker;
import cn.brivovia.game9.biz.popupmenu.DownloadListener;
import cn.brivovia.game9.biz.popupmenu.GameMenuListener;
import cn.brivovia.game9.biz.popupmenu.MenuConfig;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.model.pojo.StatItem;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

public class GameArticlePage extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PageEventListener, GameMenuListener, DownloadListener, UpgradeChecker {

	private TextView titleView;
	private View indicatorView;
	private CustomViewPager viewPager;
	private int tabWidth;
	/**
	 * Left gap that centres the indicator inside one tab slot, so its left margin for tab i is
	 * indicatorOffset + tabWidth * i.
	 */
	private int indicatorOffset;
	private View moreAnchorView;
	private ShareParameter shareInfo;
	private MenuConfig shareController;
	private StatItem favoriteInfo;
	/**
	 * Indexed by pager position 0..2; slots stay null until createTab fills them.
	 */
	private BrowserTab[] tabs = new BrowserTab[3];
	/**
	 * Each button's tag is null until its tab has been loaded, and selectTab reads it as a
	 * "loaded" flag.
	 */
	private RadioButton[] tabButtons = new RadioButton[3];
	private String[] tabUrls = new String[3];
	private int currentTab = 0;
	private boolean scrollEnabled=true;
	protected String baseUrl;
	private boolean favorited;
	private String urlQuery;
	private String gameId="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so setup and the initial tab choice run only on
		// the first call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.game_article_page, null);
			titleView = (TextView) findView(R.id.tvHeaderBarTitle);
			titleView.setOnClickListener(this);
			titleView.setText(R.string.article_activity);
			findView(R.id.btnHeaderBarBack).setOnClickListener(this);
			findView(R.id.btnMore).setOnClickListener(this);
			moreAnchorView = findView(R.id.header_nav_bar_linearlayout2);
			shareController = new MenuConfig();
			initIndicator();
			initViewPager();
			bindRadioButtons();
			baseUrl = NavigationUtil.getHtmlRootUrl(app);
			fillTabUrls(tabUrls);
			String url = getArguments().getString("url");
			if (url != null) {
				Logger.debug("GameArticlePage# url=" + url);

				JSONObject params = GameUtil.parseQueryParams(url, false);
				urlQuery = GameUtil.extractQuery(url);

				// The argument's tabIndex is 1-based (1..3 map to pages 0..2); a missing key gives
				// 0, and any value outside 1..3 leaves currentTab unchanged.
				int index = params.optInt("tabIndex");
				gameId = params.optString("gameId");
				if (index == 1) {
					currentTab = 0;
				} else if (index == 2) {
					currentTab = 1;
				} else if (index == 3) {
					currentTab = 2;
				}

				// Rebuilt because the earlier call ran before urlQuery was read from the argument.
				fillTabUrls(tabUrls);
				viewPager.setCurrentItem(currentTab, true);

				tabButtons[currentTab].setChecked(true);
				moveIndicator(currentTab);
				selectTab(currentTab, true);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Subclasses may override to point the three tabs at other pages; all three share the same
	 * query string.
	 */
	protected void fillTabUrls(String[] tabUrls) {
		tabUrls[0] = baseUrl + "/article/list-news.html?" + urlQuery;
		tabUrls[1] = baseUrl + "/article/list-activity.html?" + urlQuery;
		tabUrls[2] = baseUrl + "/article/list-broke.html?" + urlQuery;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each tab is detached from its parent before destroy(); tabs never created or already
		// destroyed are skipped.
		for (BrowserTab bv : tabs) {
			if (bv != null && !bv.isDestroyed()) {
				ViewGroup parent = (ViewGroup) bv.getParent();
				if (parent != null) {
					parent.removeView(bv);
				}
				bv.destroy();
			}
		}
	}

	@Override
	protected void registerEvents() {
		super.registerEvents();
		eventCenter.addListener(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
		eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
		eventCenter.addListener(EventType.PAGE_SWITCH_TAB, this);
		eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
		eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);

	}

	@Override
	protected void unregisterEvents() {
		super.unregisterEvents();
		eventCenter.removeListener(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
		eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
		eventCenter.removeListener(EventType.PAGE_SWITCH_TAB, this);
		eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_SHARE_INFO, this);
		eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_FAVORITE_INFO, this);
	}

	private void bindRadioButtons() {
		tabButtons[0] = (RadioButton) findView(R.id.rbButton0);
		tabButtons[0].setOnClickListener(this);
		tabButtons[1] = (RadioButton) findView(R.id.rbButton1);
		tabButtons[1].setOnClickListener(this);
		tabButtons[2] = (RadioButton) findView(R.id.rbButton2);
		tabButtons[2].setOnClickListener(this);
	}

	private void initViewPager() {
		viewPager = (CustomViewPager) findView(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new TabPagerAdapter(3, this));
	}

	private void initIndicator() {
		indicatorView = findView(R.id.topNavIndicator);
		updateIndicatorLayout();
	}

	private void updateIndicatorLayout() {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		tabWidth = dm.widthPixels / 3;
		int navWidth = app.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_3_tab_item);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
		params.width = navWidth;
		// Example: a 1080 px screen gives tabWidth 360; with a 120 px indicator the offset is (360
		// - 120) / 2 = 120, so tab 1 sits at 120 + 360 = 480.
		indicatorOffset = (tabWidth - navWidth) / 2;
		params.leftMargin = indicatorOffset + tabWidth * currentTab;
		indicatorView.requestLayout();
	}

	@Override
	public void onMessage(Message2 msg) {
		switch (msg.type) {
		case WEBVIEW_EVENT_SET_TITLE:
			// Identity check on the sending tab: a page that is not currently shown cannot change
			// the header title.
			if (msg.extra == tabs[currentTab]) {
				titleView.setText((String) msg.payload);
			}
			break;
		case WEBVIEW_EVENT_SET_TAB_TITLE:
			int index = findTabIndex(msg);
			if (index >= 0) {
				try {
					JSONObject data = (JSONObject) msg.payload;
					String title = data.getString("value");
					// A result other than -1 is treated as a 1-based tab number and overrides the
					// sending tab's own slot, so a page can relabel another tab.
					int tabIndex = GameUtil.parseSwitchIndex(msg);
					if (-1 != tabIndex) {
						tabButtons[tabIndex - 1].setText(title);
					} else {
						tabButtons[index].setText(title);
					}
				} catch (Exception e) {
					Logger.error(e);
				}
			}
			break;
		case PAGE_SWITCH_TAB:
			try {
				int tabIndex = GameUtil.parseSwitchIndex(msg);
				if (-1 != tabIndex) {
					// Here the parsed index is used directly as the pager position; refresh is
					// forced only when that page is already showing, because setCurrentItem then
					// triggers no page change.
					selectTab(tabIndex, viewPager.getCurrentItem()==tabIndex);
					viewPager.setCurrentItem(tabIndex, true);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			break;
		case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL:
			// registered, but this page takes no action on it
			break;
		case WEBVIEW_EVENT_SET_SHARE_INFO:
			// Registering the download listener makes the menu's download action share this data
			// through onDownload.
			shareInfo = (ShareParameter) msg.payload;
			shareController.downloadListener = this;
			break;
		case WEBVIEW_EVENT_SET_FAVORITE_INFO:
			try {
				favoriteInfo = (StatItem) msg.payload;
				shareController.listener = this;
				// The favorite state is looked up once, when the page sends the info; onRefresh
				// and onDismiss keep it in step afterwards.
				favorited = FavoriteChecker.isFavorite(favoriteInfo.url);
			} catch (Exception e) {
				Logger.warn(e);
			}
			break;
		default:
			super.onMessage(msg);
			break;
		}
	}

	/**
	 * Matches by reference; if several slots match, the last one wins. A null extra matches any
	 * slot whose tab is not yet created, and -1 means no match.
	 */
	private int findTabIndex(Message2 message) {
		int index = -1;
		for (int i = 0; i < 3; i++) {
			if (message.extra == tabs[i]) {
				index = i;
			}
		}
		return index;
	}

	private void moveIndicator(int position) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
		params.leftMargin = tabWidth * position + indicatorOffset;
		indicatorView.requestLayout();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicatorView.getLayoutParams();
		// During a drag the bar moves by one slot width times the swipe fraction. Example:
		// position 0, offset 0.5, bar 120 px, indicatorOffset 120 gives 120 + (120 + 240) * 0.5 =
		// 300.
		params.leftMargin = tabWidth * position + indicatorOffset
				+ (int) ((indicatorView.getWidth() + indicatorOffset * 2) * positionOffset);
		indicatorView.requestLayout();
	}

	@Override
	public void onPageSelected(int position) {
		// Tells the newly shown page through the JS bridge that it became the active tab.
		JsBridgeDispatcher.fireEvent(tabs[position], "tab_switch", null);
		viewPager.setForceDisableTouchScroll(false);
		viewPager.setNeedObtain(false);
		scrollEnabled=false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// currentTab is synced only when scrolling settles, so the radio state and lazy load
		// follow the final page rather than intermediate positions.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			currentTab = viewPager.getCurrentItem();
			if (!tabButtons[currentTab].isChecked()) {
				tabButtons[currentTab].setChecked(true);
				selectTab(currentTab,false);
			}
		}
	}

	private void selectTab(int index, boolean refresh) {
		// Without refresh, a tab loads only the first time; with refresh, it reloads its URL even
		// if already loaded.
		if(refresh || tabButtons[index].getTag()==null){
			createTab(index);
			tabButtons[index].setTag(true);
			tabs[index].loadUrl(tabUrls[index]);
		}
	}

	public void dispatchBridgeEvent(int tabIndex, String eventName, String args, String domain) {
	}

	@Override
	public View getPageView(int index) {
		createTab(index);
		return tabs[index];
	}

	/**
	 * Tab 0 loads as soon as it is created, because the pager shows it first without a selection
	 * event; other tabs wait for selectTab.
	 */
	private void createTab(int index) {
		if (tabs[index] == null) {
			tabs[index] = new BrowserTab(getActivity(), new MainBrowserViewClient(), BrowserChromeClient.getInstance());
			if(index==0){
				tabButtons[index].setTag(true);
				tabs[index].loadUrl(tabUrls[index]);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			onBackPressed();
			break;
		case R.id.tvHeaderBarTitle:
			// The title tap scrolls the current tab back to the top only when it is scrolled more
			// than 5 px down.
			if(canUpgrade()){
				refreshCurrentTab();
			}
			
			break;
		case R.id.btnSearch:
			NavigationUtil.openSearchPage();
			break;
		case R.id.rbButton0:
			selectTab(0,viewPager.getCurrentItem()==0);
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.rbButton1:
			selectTab(1,viewPager.getCurrentItem()==1);
			// 触发滑动
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.rbButton2:
			selectTab(2,viewPager.getCurrentItem()==2);
			// 触发滑动
			viewPager.setCurrentItem(2, true);
			break;
		case R.id.btnMore:
			PopupManager.getInstance().showMenu(getActivity(), moreAnchorView, shareController);
			break;
		case R.id.btnShare:
			StatHelper.sendStatFromTask(shareInfo);
			ShareUtils.shareByPlatform(getActivity(), shareInfo);
			break;
		}
	}

	// webview notify，发送webNotify消息到已创建的所有tab
	public void notifyWebViewsEvent(String eventType) {
		for (BrowserTab bt : tabs) {
			if (bt != null && !bt.isDestroyed()) {
				JsBridgeDispatcher.fireEvent(bt, eventType, null);
			}
		}
	}
	
	@Override
	public void dispatchTabEvent(String eventType, String jsonString) {
		// Unlike notifyWebViewsEvent, this variant passes a JSON string payload to each tab.
		super.dispatchTabEvent(eventType, jsonString);
		for (BrowserTab bt : tabs) {
			if (bt != null && !bt.isDestroyed()) {
				Logger.debug("NetGame#notifyAccountStatusChange# jsonString:" + jsonString);
				JsBridgeDispatcher.fireEvent(bt, eventType, jsonString);
			}
		}
	}

	public void onNetworkTypeChanged(NetworkState networkState) {

	}

	public void onUserVisibleChanged(boolean isVisibleToUser) {
		
	}

	public void onPageTitleChanged(String title) {

	}

	@Override
	public void onDownload() {
		// Runs the same stat-then-share sequence as the share button, using the latest share data
		// sent by the page.
		StatHelper.sendStatFromTask(shareInfo);
		ShareUtils.shareByPlatform(getActivity(), shareInfo);
	}

	@Override
	public boolean isFavorited() {
		return favorited;
	}

	@Override
	public void onPageHidden() {

	}

	public void refreshCurrentTab() {
		int tab = viewPager.getCurrentItem();
		scrollToTop(tabs[tab], false);
	}

	@Override
	public boolean canUpgrade() {
		int tab = viewPager.getCurrentItem();
		// Reads the current tab from the pager, so it assumes that tab's BrowserTab has already
		// been created.
		return tabs[tab].getScrollY() > 5;
	}

	@Override
	public void onRefresh() {
		// Calls toggleFavorite with true and sets the cached flag, so isFavorited reports the new
		// state without a further lookup; onDismiss does the same with false.
		GameUtil.toggleFavorite(favoriteInfo, true);
		favorited = true;
	}

	@Override
	public void onDismiss() {
		GameUtil.toggleFavorite(favoriteInfo, false);
		favorited = false;
	}
}
