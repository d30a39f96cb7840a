/*
 * Hosts four web-view tabs in a swipeable pager, with a row of radio buttons and a sliding
 * indicator that follow the pager position. onCreateView builds the views once, derives the four
 * tab URLs from the launch URL's query string and loads the first tab. The other tabs are created
 * when the pager asks for their view and are loaded the first time they are selected; each
 * button's tag marks its tab as loaded. Event-center messages, button clicks and pager callbacks
 * all lead into selectTab and setCurrentItem. Several public methods forward app-wide state
 * changes into the tabs' script bridges, skipping tabs not yet created or already destroyed.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.JsBridgeDispatcher;
import cn.brivovia.game9.biz.base.fragment.BaseFragment;
import cn.brivovia.game9.biz.base.browser.BrowserChromeClient;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.ui.CustomViewPager;
import cn.brivovia.game9.biz.base.ui.PageEventListener;
import cn.brivovia.game9.biz.base.ui.TabPagerAdapter;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.datadroid.util.UserAgentBuilder;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPage extends BaseFragment implements
		android.support.v4.view.ViewPager.OnPageChangeListener, View.OnClickListener, PageEventListener,
		UpgradeChecker {

	/**
	 * Root of the tab URLs, read from NavigationUtil in onCreateView; buildTabUrls appends page
	 * names and the query string to it.
	 */
	protected String baseUrl;

	private View navIndicator;

	private TextView titleView;

	/**
	 * The three arrays are indexed by tab position 0 to 3 and kept aligned: a tab's web view, its
	 * button and the URL it loads. Tabs stay null until ensureTabCreated builds them.
	 */
	private BrowserTab tabs[] = new BrowserTab[4];
	private RadioButton tabButtons[] = new RadioButton[4];
	private String tabUrls[] = new String[4];

	private CustomViewPager viewPager;

	/**
	 * Tab used for the initial load and for filtering title messages; nothing in this class
	 * reassigns it, so it stays 0.
	 */
	private int currentTab = 0;
	/**
	 * Pixel width of one tab and the gap that centres the indicator inside it, both set by
	 * layoutNavIndicator and reused when the indicator slides.
	 */
	private int tabWidth;
	private int indicatorInset;

	private View navBar;

	/**
	 * Gates the scroll-lock message; onPageSelected sets it true only while tab 0 is showing.
	 */
	private boolean touchScrollEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built only on the first call; later calls reuse the cached rootView and its
		// tabs.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.netgame_gift_page, container,
					false);

			this.navBar = findView(R.id.nav_bar);

			this.titleView = ((TextView) findView(R.id.tvHeaderBarTitle));
			this.titleView.setOnClickListener(this);

			findView(R.id.btnHeaderBarBack).setOnClickListener(this);

			findView(R.id.btnMore).setOnClickListener(this);

			initNavIndicator();

			setupViewPager();

			bindTabButtons();

			this.baseUrl = NavigationUtil
					.getHtmlRootUrl(this.app);

			// Requires an arguments bundle; if it holds no url, the tab URLs stay null and no tab
			// is loaded here.
			String initialUrl = getArguments().getString("url");

			if (initialUrl != null) {

				// Keeps everything from '?' onward, so a launch URL ending in ?id=5 gives tab URLs
				// like baseUrl + /gift-1.html?id=5; without '?' the pages get no query.
				int pos = initialUrl.indexOf('?');
				String queryString;

				if (pos != -1) {
					queryString = initialUrl.substring(pos);
				} else {
					queryString = "";
				}

				buildTabUrls(this.tabUrls, queryString);
				// The forced select creates tab 0 if needed and loads its URL; the block below
				// then loads it again, marks the button and moves the pager.
				selectTab(this.currentTab, true);
				if (this.tabs[this.currentTab] != null) {
					this.tabs[this.currentTab]
							.loadResolvedUrl(this.tabUrls[this.currentTab]);
					this.tabButtons[this.currentTab].setTag(Boolean.TRUE);
					this.tabButtons[this.currentTab].setChecked(true);
					this.viewPager.setCurrentItem(this.currentTab, true);
				}

				// Tab 0 is already loaded above, so only positions 1 to 3 from the URL trigger
				// another load and a jump of pager, indicator and buttons.
				int tabIndex = GameUtil.getTabIndex(initialUrl);

				if (tabIndex > 0 && tabIndex < 4) {
					GameUtil.loadTab(tabIndex, this.tabs, this.tabUrls, getActivity());
					GameUtil.selectTabAndMove(tabIndex, this.viewPager,
							this.navIndicator, this.indicatorInset,
							this.tabWidth, this.tabButtons);
				}
			}
			if (this.tabs[this.currentTab] != null) {
				this.tabs[this.currentTab].requestFocus();
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void registerEvents() {
		super.registerEvents();
		// Each listener added here has a matching removal in unregisterEvents; a type added to one
		// list needs adding to the other.
		this.eventCenter.addListener(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
		this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
		this.eventCenter.addListener(EventType.PAGE_SWITCH_TAB, this);
	}

	@Override
	protected void unregisterEvents() {
		super.unregisterEvents();
		this.eventCenter.removeListener(EventType.GAME_DETAIL_VIEW_PAGE_CAN_SCROLL, this);
		this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
		this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TAB_TITLE, this);
		this.eventCenter.removeListener(EventType.PAGE_SWITCH_TAB, this);
	}

	/**
	 * Fills positions 0 to 3 with pages gift-1 to gift-4 under baseUrl, each followed by the same
	 * query string, which may be empty.
	 */
	protected void buildTabUrls(String[] urls, String queryString) {
		urls[0] = (this.baseUrl + "/gift-1.html" + queryString);
		urls[1] = (this.baseUrl + "/gift-2.html" + queryString);
		urls[2] = (this.baseUrl + "/gift-3.html" + queryString);
		urls[3] = (this.baseUrl + "/gift-4.html" + queryString);
	}

	public void onDestroy() {
		super.onDestroy();
		// Each live tab is detached from its parent before destroy so the view tree no longer
		// holds it; null or already destroyed tabs are skipped.
		for (BrowserTab tab : this.tabs)
			if ((tab != null) && (!tab.isDestroyed())) {
				ViewGroup parent = (ViewGroup) tab.getParent();
				if (parent != null) {
					parent.removeView(tab);
				}
				tab.destroy();
			}
	}

	/**
	 * Button i maps to tab i; onClick relies on these four ids to pick the position.
	 */
	private void bindTabButtons() {
		this.tabButtons[0] = ((RadioButton) findView(R.id.rbButton0));
		this.tabButtons[0].setOnClickListener(this);
		this.tabButtons[1] = ((RadioButton) findView(R.id.rbButton1));
		this.tabButtons[1].setOnClickListener(this);
		this.tabButtons[2] = ((RadioButton) findView(R.id.rbButton2));
		this.tabButtons[2].setOnClickListener(this);
		this.tabButtons[3] = ((RadioButton) findView(R.id.rbButton3));
		this.tabButtons[3].setOnClickListener(this);
	}

	private void setupViewPager() {
		this.viewPager = ((CustomViewPager) findView(R.id.viewPager));
		this.viewPager.setOnPageChangeListener(this);
		// The adapter is given the page count and this page, which supplies views through
		// getPageView.
		this.viewPager.setAdapter(new TabPagerAdapter(4, this));
	}

	private void initNavIndicator() {
		this.navIndicator = findView(R.id.topNavIndicator);
		layoutNavIndicator();
	}

	// Centers the indicator below the current tab, each tab taking a quarter of the screen width
	private void layoutNavIndicator() {
		// With a 1080 px screen each tab is 270 px; an indicator 90 px wide gets a 90 px inset, so
		// on tab 0 its left margin is 90 and on tab 2 it is 630. Integer division drops any
		// remainder.
		this.tabWidth = (getResources().getDisplayMetrics().widthPixels / 4);
		int indicatorWidth = getResources().getDimensionPixelSize(
				R.dimen.nav_indicator_width_3_tab_item);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.navIndicator
				.getLayoutParams();
		layoutParams.width = indicatorWidth;
		this.indicatorInset = ((this.tabWidth - indicatorWidth) / 2);
		layoutParams.leftMargin = (this.indicatorInset + this.tabWidth
				* this.currentTab);
		this.navIndicator.requestLayout();
	}

	public void onMessage(Message2 msg) {
		// Always true, so the switch case forces a refresh only when the requested tab is already
		// showing.
		boolean selectTab = true;
		switch (msg.type) {
		case WEBVIEW_EVENT_SET_TITLE:
			// Only titles sent by the current tab's web view, matched by identity, change the
			// header.
			if (msg.extra == this.tabs[this.currentTab]) {
				this.titleView.setText((String) msg.payload);
			}
			break;
		case WEBVIEW_EVENT_SET_TAB_TITLE:
			// Returns -1 when the sender is not one of the tabs, and the message is then ignored.
			int tabIndex = findTabIndex(msg);

			if (tabIndex >= 0) {
				try {
					JSONObject payload = (JSONObject) msg.payload;
					String title = payload.getString("value");

					// A parsed index counts from 1, so index 3 retitles tabButtons[2]; -1 means
					// none was given, and the sending tab's own button is retitled. A bad payload
					// or index is caught and logged.
					int index = GameUtil.parseSwitchIndex(msg);
					if (-1 != index) {
						this.tabButtons[(index - 1)].setText(title);
					} else {
						this.tabButtons[tabIndex].setText(title);
					}
				} catch (Exception e) {
					Logger.error(e);
				}
			}

			break;
		case PAGE_SWITCH_TAB:
			try {
				// Here the parsed value is used directly as the pager position; force refresh is
				// passed only when that position is already current, otherwise the tab loads only
				// if it never has.
				int index = GameUtil.parseSwitchIndex(msg);
				if (-1 != index) {
					selectTab(index, this.viewPager.getCurrentItem() != index ? false
							: selectTab);
					this.viewPager.setCurrentItem(index, true);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			break;
		case GAME_DETAIL_VIEW_PAGE_CAN_SCROLL:
			JSONObject payload = (JSONObject) msg.payload;
			// Honoured only while tab 0 is selected; a payload without isDisable is ignored.
			if ((this.touchScrollEnabled) && (payload.has("isDisable")))
				try {
					boolean disable = payload.getBoolean("isDisable");
					this.viewPager.setForceDisableTouchScroll(disable);
					Logger.debug("%s forceDisabledTouchScroll: %b", new Object[] {
							"NetGame#", Boolean.valueOf(disable) });
				} catch (JSONException e) {
					Logger.error(e);
				}
			break;
		default:
			super.onMessage(msg);
		}
	}

	/**
	 * Linear identity search over all four slots; null slots never match a non-null sender, and -1
	 * means no match.
	 */
	private int findTabIndex(Message2 msg) {
		int tabIndex = -1;
		for (int i = 0; i < 4; i++) {
			if (msg.extra == this.tabs[i]) {
				tabIndex = i;
			}
		}
		return tabIndex;
	}

	public void onUserVisibleChanged(boolean isVisible) {
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.navIndicator
				.getLayoutParams();
		// Adds the swipe fraction of the indicator width plus both insets, about one tab width, so
		// the indicator slides between tab centres. With tabWidth 270, inset 90 and width 90,
		// position 1 at offset 0.5 gives 90 + 270 + 135 = 495.
		layoutParams.leftMargin = (this.indicatorInset + this.tabWidth
				* position + (int) ((this.navIndicator.getWidth() + 2 * this.indicatorInset) * positionOffset));
		this.navIndicator.requestLayout();
	}

	public void onPageSelected(int position) {
		// Tells the newly shown tab's page scripts about the switch before the scroll settings
		// change.
		JsBridgeDispatcher.fireEvent(
				this.tabs[position],
				"tab_switch", null);
		// Tab 0 locks pager touch scrolling and lets the scroll message change that lock; other
		// tabs unlock it and ignore that message.
		if (position == 0) {
			this.viewPager.setForceDisableTouchScroll(true);
			this.viewPager.setNeedObtain(true);
			this.touchScrollEnabled = true;
		} else {
			this.viewPager.setForceDisableTouchScroll(false);
			this.viewPager.setNeedObtain(false);
			this.touchScrollEnabled = false;
		}
		// Scrolls the tab to y 4, which is under canUpgrade's threshold of 5, so a title tap right
		// after switching does nothing.
		if (this.tabs[position] != null)
			this.tabs[position].scrollTo(0, 4);
	}

	public void onPageScrollStateChanged(int state) {
		// 0 is ViewPager.SCROLL_STATE_IDLE: once a swipe settles, the landing page's button is
		// checked and its tab is loaded if it never was.
		if (state == 0) {
			int pos = this.viewPager.getCurrentItem();
			if (!this.tabButtons[pos].isChecked()) {
				this.tabButtons[pos].setChecked(true);
				selectTab(pos, false);
			}
		}
	}

	private void selectTab(int index, boolean forceRefresh) {
		// The button tag marks a loaded tab: without forceRefresh a second select does nothing,
		// with it the URL is loaded again.
		if ((!(forceRefresh)) && (this.tabButtons[index].getTag() != null)) {
			return;
		}
		// Must run before loadResolvedUrl because the slot may still be null; for tab 0 on first
		// creation this already loads once, so the URL is loaded twice.
		ensureTabCreated(index);
		this.tabButtons[index].setTag(Boolean.TRUE);

		this.tabs[index].loadResolvedUrl(this.tabUrls[index]);
	}

	public View getPageView(int position) {
		// Builds the tab on demand so the pager can show it; it is not loaded here unless it is
		// tab 0.
		ensureTabCreated(position);
		return this.tabs[position];
	}

	private void ensureTabCreated(int index) {
		// Each tab gets its own view client, shares the chrome client instance and records this
		// page as its owner.
		if (this.tabs[index] == null) {
			this.tabs[index] = new BrowserTab(getActivity(),
					new MainBrowserViewClient(), BrowserChromeClient
							.getInstance());
			this.tabs[index].setOwerFragment(this);

			// Only tab 0 loads on creation, marking its button; the others wait for selectTab.
			if (index != 0)
				return;
			this.tabButtons[index].setTag(Boolean.TRUE);

			this.tabs[index].loadResolvedUrl(this.tabUrls[index]);
		}
	}

	public void onClick(View v) {
		boolean selectTab = true;
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			goBack();
			break;
		case R.id.tvHeaderBarTitle:
			if (canUpgrade()) {
				refreshCurrentTab();
			}
			break;
		case R.id.rbButton0:
			// Tapping the button of the page already showing reloads it; tapping another loads it
			// only the first time, then the pager animates there.
			selectTab(0, this.viewPager.getCurrentItem() == 0);
			this.viewPager.setCurrentItem(0, true);
			StatManager.getInstance().addStat("tab_gift`fhzx``");
			break;
		case R.id.rbButton1:
			selectTab(1, this.viewPager.getCurrentItem() == 1 ? selectTab
					: false);
			this.viewPager.setCurrentItem(1, true);
			StatManager.getInstance().addStat("tab_gift`qlb``");
			break;
		case R.id.rbButton2:
			selectTab(2, this.viewPager.getCurrentItem() == 2 ? selectTab
					: false);
			this.viewPager.setCurrentItem(2, true);
			StatManager.getInstance().addStat("tab_gift`jhm``");
			break;
		case R.id.btnMore:
			PopupManager.getInstance().showMenuDefault(getActivity(), this.navBar);
			break;
		case R.id.rbButton3:
			selectTab(3, this.viewPager.getCurrentItem() == 3 ? selectTab
					: false);
			this.viewPager.setCurrentItem(3, true);
			StatManager.getInstance().addStat("tab_gift`chx``");
		}
	}

	public void onGiftStateChanged(String state) {
		for (BrowserTab tab : this.tabs)
			if ((tab != null) && (!tab.isDestroyed()))
				JsBridgeDispatcher.notifyGiftStateChanged(tab, state);
	}

	public void onPageTitleChanged(String title) {
	}

	public void dispatchBridgeEvent(int state, String packageName,
			String gameId, String eventId) {
		for (int i = 0; i < this.tabs.length; i++) {
			if ((this.tabs[i] == null) || (this.tabs[i].isDestroyed()))
				continue;
			// Tab 0 is left out while it is the visible page; every other live tab gets the
			// package state.
			if ((this.viewPager.getCurrentItem() == 0) && (i == 0)) {
				continue;
			}
			JsBridgeDispatcher.notifyPackageStateChanged(
					this.tabs[i], state, packageName, gameId,
					eventId);
		}
	}

	public void updateUserAgent(NetworkState state) {
		// One user-agent string is built and applied to every live tab.
		String userAgent = UserAgentBuilder.build(this.app);
		for (BrowserTab tab : this.tabs)
			if ((tab != null) && (!tab.isDestroyed()))
				tab.getSettings().setUserAgentString(userAgent);
	}

	public void dispatchNotice(String content) {
		for (BrowserTab tab : this.tabs)
			if ((tab != null) && (!tab.isDestroyed()))
				JsBridgeDispatcher.notifyFollowStateChanged(tab,
						content);
	}

	public void onPageHidden() {
	}

	public void refreshCurrentTab() {
		int index = this.viewPager.getCurrentItem();
		// Passes the visible tab to scrollToTop; expects that tab to exist.
		scrollToTop(this.tabs[index], false);
	}

	protected View[] getContentViews() {
		int index = this.viewPager.getCurrentItem();
		// Only the visible tab is reported as content.
		return new View[] { this.tabs[index] };
	}

	public void dispatchTabEvent(String event, String data) {
		// Base handling runs first, then the event and data go to every live tab's scripts.
		super.dispatchTabEvent(event, data);
		for (BrowserTab browserTab : this.tabs)
			if ((browserTab != null) && (!browserTab.isDestroyed())) {
				Logger
						.debug("NetGame#notifyAccountStatusChange# jsonString:"
								+ data, new Object[0]);
				JsBridgeDispatcher.fireEvent(browserTab, event, data);
			}
	}

	public boolean canUpgrade() {
		int index = this.viewPager.getCurrentItem();
		// True only when the visible tab is scrolled more than 5 px down; that tab must already
		// exist.
		return this.tabs[index].getScrollY() > 5;
	}
}
