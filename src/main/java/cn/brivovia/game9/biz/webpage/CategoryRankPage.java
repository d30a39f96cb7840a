/*
 * Fragment that shows a web rank list inside a BrowserTab under two drop-down panels, one for
 * picking a category and one for picking a rank. onCreateView inflates the views once, loads the
 * page from the "url" argument and requests cached and then fresh combined data. A 6001 result
 * fills rankList and categoryGroups, rebuilds both panels and reapplies the selection. Picks in
 * the panels go through CategoryClickListener and RankClickListener, which update the shared
 * cateTag or rankTag and call loadRankPage. applySelection turns those tags into display names,
 * highlights the matching adapter rows and writes the header.
 */
package cn.brivovia.game9.biz.webpage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.biz.base.ui.CategoryGridAdapter;
import cn.brivovia.game9.biz.base.ui.CategoryGridView;
import cn.brivovia.game9.biz.base.ui.CategoryListView;
import cn.brivovia.game9.biz.base.ui.RankAdapter;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.parcel.recommend.RecommendKeywordInfo;
import cn.brivovia.game9.model.pojo.CategoryInfo;
import cn.brivovia.game9.model.pojo.RankInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRankPage extends BrowserTabFragment implements View.OnClickListener, UpgradeChecker,
		RequestListener {

	private RelativeLayout categoryPanel = null;
	private RelativeLayout rankPanel = null;

	private RelativeLayout categoryButton = null;
	private RelativeLayout rankButton = null;

	private LinearLayout categoryScroll = null;
	private LinearLayout rankScroll = null;

	/**
	 * Package-visible because both click listeners post their delayed panel-closing task on this
	 * view.
	 */
	TextView categoryText;
	private TextView rankText;

	/**
	 * groupTag to List of CategoryInfo, rebuilt on each 6001 result and null until the first one;
	 * HashMap order decides the order of the grids.
	 */
	private HashMap categoryGroups;
	private ArrayList rankList;

	/**
	 * One CategoryGridAdapter per group grid, appended by buildCategoryViews and walked by
	 * selectCategory.
	 */
	private List categoryAdapters = new LinkedList();

	private TagSelectListener categoryClickListener = new CategoryClickListener(this);

	private RankSelectListener rankClickListener = new RankClickListener(this);
	private RankAdapter rankAdapter;

	/**
	 * Delay in milliseconds, set to 200 below, between a pick in a panel and the task that closes
	 * the panels.
	 */
	static int CLICK_DELAY_MS;

	static {
		CLICK_DELAY_MS = 200;
	}

	/**
	 * Selection shared with the click listeners: applySelection turns a null cateTag into "", and
	 * a null rankTag into the first rank's tag once rankList has entries.
	 */
	String cateTag;
	String rankTag;

	public String getStatPageName() {
		return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are inflated and wired only on the first call; a later call reuses rootView but
		// still reloads from the arguments and re-requests data.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.main_category_rank_page, container, false);

			browserTab = (BrowserTab) findView(R.id.webview);
			browserTab.setWebViewClient(new MainBrowserViewClient());

			categoryPanel = (RelativeLayout) findView(R.id.category_rank_relative_black_category);
			rankPanel = (RelativeLayout) findView(R.id.category_rank_relative_black_rank);

			categoryButton = (RelativeLayout) findView(R.id.category_rank_relative_button_category);
			rankButton = (RelativeLayout) findView(R.id.category_rank_relative_button_rank);

			categoryScroll = (LinearLayout) findView(R.id.category_rank_linear_scroll_category);
			rankScroll = (LinearLayout) findView(R.id.category_rank_linear_scroll_rank);

			categoryText = (TextView) findView(R.id.category_rank_text_category);
			rankText = (TextView) findView(R.id.category_rank_text_rank);

			categoryPanel.setOnClickListener(this);
			rankPanel.setOnClickListener(this);

			categoryButton.setOnClickListener(this);
			rankButton.setOnClickListener(this);
		}

		loadFromArguments();

		onVisibilityChanged(true);

		// Both results come back to onRequestFinished with this page as the listener.
		app.getRequestSender().execute(RequestFactory.createCombineCacheRequest(), this);
		app.getRequestSender().execute(RequestFactory.createCombineDefaultRequest(), this);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		Logger.log("", new Object[0]);
		// Both panels are closed so the page resumes with neither drop-down open.
		this.hideCategoryPanel();
		this.hideRankPanel();
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		// The back press is consumed only when a panel was open and has just been closed.
		return this.hidePanels();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.category_rank_relative_button_category:
			this.toggleCategoryPanel();
			break;
		case R.id.category_rank_relative_button_rank:
			this.toggleRankPanel();
			break;
		case R.id.category_rank_relative_black_category:
			this.hideCategoryPanel();
			break;
		case R.id.category_rank_relative_black_rank:
			this.hideRankPanel();
			break;
		}
	}

	@Override
	public void onMessage(final Message2 message) {
		switch (message.type) {
		case NETWORK_STATE_CHANGED:
			// A network change re-requests the combined data so the panels can refill.
			app.getRequestSender().execute(RequestFactory.createCombineDefaultRequest(), this);
			break;
		default:
			super.onMessage(message);
			break;
		}
	}

	@Override
	public void onRequestFinished(final Request request, final Bundle args) {
		// Results are dropped once the view is gone or the page is inactive, because the handlers
		// below touch the panel views.
		if (rootView == null || !isActive()) {
			return;
		}
		switch (request.getRequestType()) {
		// Keyword results are forwarded on the event bus, not used by this page.
		case 2102: {
			args.setClassLoader(RecommendKeywordInfo.class.getClassLoader());

			ArrayList<RecommendKeywordInfo> rawKeywordsData = args.getParcelableArrayList("inputKeywordsData");
			eventCenter.post(EventType.REFRESH_CATE_KEY_WORD, rawKeywordsData, 3);
			break;
		}
		case 6001: {
			args.setClassLoader(RankInfo.class.getClassLoader());
			args.setClassLoader(CategoryInfo.class.getClassLoader());

			rankList = args.getParcelableArrayList("rankList");
			// Categories are regrouped by groupTag, keeping list order within each group: tags A,
			// B, A give A with the first and third, B with the second.
			categoryGroups = new HashMap();

			ArrayList list = args.getParcelableArrayList("categoryList");
			for (int count = list.size(), i = 0; i < count; ++i) {
				CategoryInfo cate = (CategoryInfo) list.get(i);

				List group = (List) categoryGroups.get(cate.groupTag);
				if (group == null) {
					group = new ArrayList();
					group.add(cate);
					categoryGroups.put(cate.groupTag, group);
				} else
					group.add(cate);
			}

			// Both containers are emptied first, because buildCategoryViews and buildRankList
			// build only into an empty container and otherwise just send another request.
			categoryScroll.removeAllViews();
			rankScroll.removeAllViews();
			this.buildCategoryViews();
			this.buildRankList();

			// Reapplies the saved tags so the new adapters and the header match them.
			applySelection(cateTag, rankTag);
			break;
		}
		}
		return;
	}

	@Override
	public void onRequestError(final Request request, final Bundle args, final int status, final int errorType) {

	}

	/**
	 * Each header falls back to "" when its name is null or empty, for example when no category
	 * mark or rank tag matched.
	 */
	public void setHeaderText(final String cateName, final String rankName) {
		if (!TextUtils.isEmpty(cateName)) {
			String appendedCateName = cateName;
                                if( cateName.equals("")){
                                        appendedCateName = "";
                                }
                        categoryText.setText(appendedCateName);
                } else {
                        categoryText.setText("");
                }
		if (!TextUtils.isEmpty(rankName)) {
			rankText.setText(rankName);
		} else
			rankText.setText("");
	}

	/**
	 * Reads rankTag and cateTag from the query of the given url; a missing cateTag becomes "" and
	 * a missing rankTag null, while an unparsable url resets only cateTag. A JSONException skips
	 * applySelection.
	 */
	public void applyTagsFromJson(final String oldUrl) {
		final JSONObject params = GameUtil.parseQueryParams(oldUrl, false);
		if (params != null) {
			try {
				rankTag = params.has("rankTag") ? params.getString("rankTag") : null;
				cateTag = params.has("cateTag") ? params.getString("cateTag") : "";
				applySelection(cateTag, rankTag);
			} catch (final JSONException e) {
				Logger.log(e);
			}
		} else {
			cateTag = "";
			applySelection(cateTag, rankTag);
		}
	}

	/**
	 * rankName ends as the name of the last rank whose tag equals rankTag, and cateName as that of
	 * the last category in any group whose mark equals cateTag; each stays null when nothing
	 * matches or the data is not loaded yet.
	 */
	public void applySelection(final String cateToSelect, String rankToSelect) {
		String rankName = null;
		this.rankTag = rankToSelect;
		if (rankTag == null && rankList != null && rankList.size() > 0) {
			rankTag = ((RankInfo) rankList.get(0)).tag;
		}
		if (rankList != null) {
			if (!TextUtils.isEmpty(rankTag)) {
				for (int i = 0; i < rankList.size(); ++i) {
					final boolean b = ((RankInfo) rankList.get(i)).tag.equals(rankTag);
					if (b) {
						rankName = ((RankInfo) rankList.get(i)).name;
					}
				}
			}
		}
		String cateName = null;
		cateTag = (cateToSelect == null) ? "" : cateToSelect;
		if (categoryGroups != null) {
			for (final Object key : categoryGroups.keySet()) {
				final List group = (List) categoryGroups.get(key);
				for (int j = 0; j < group.size(); ++j) {
					final boolean bool = ((CategoryInfo) group.get(j)).mark.equals(cateTag);
					if (bool) {
						cateName = ((CategoryInfo) group.get(j)).name;
					}
				}
			}
		}
		// The rank row is highlighted first, then the category cell, then the header text is
		// written.
		this.selectRank(rankTag);
		this.selectCategory(cateTag);
		this.setHeaderText(cateName, rankName);
	}

	public void selectRank(final String rankTag) {
		// Nothing happens until rankList is loaded and a tag is given; while rankAdapter is null
		// no row is selected even when a tag matches.
		if (rankList == null || TextUtils.isEmpty(rankTag)) {
			return;
		}
		for (int i = 0; i < rankList.size(); ++i) {
			if (((RankInfo) rankList.get(i)).tag.equals(rankTag) && rankAdapter != null) {
				rankAdapter.setSelectedIndex(i);
				rankAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Matches the argument against each CategoryInfo mark. Every grid is first reset to -1, so
	 * only cells whose mark matches remain selected, one per grid that contains it.
	 */
	public void selectCategory(final String rankTag) {
		if (categoryAdapters == null) {
			return;
		}
		for (int k = 0; k < categoryAdapters.size(); ++k) {
			((CategoryGridAdapter) categoryAdapters.get(k)).setSelectedIndex(-1);
		}
		for (int k = 0; k < categoryAdapters.size(); ++k) {
			final CategoryGridAdapter adapter = (CategoryGridAdapter) categoryAdapters.get(k);
			final List items = adapter.items;
			for (int n = 0; n < items.size(); ++n) {
				if (((CategoryInfo) items.get(n)).mark.equals(rankTag)) {
					adapter.setSelectedIndex(n);
				}
			}
		}
	}

	/**
	 * Builds rank.html under the html root with both tags as query parameters; JSONObject.put with
	 * a null value removes the key, so a null tag is left out of the query.
	 */
	public void loadRankPage(final String cateTag, final String rankTag) {
		if (browserTab == null) {
			return;
		}
		final JSONObject params = new JSONObject();
		try {
			params.put("cateTag", cateTag);
			params.put("rankTag", rankTag);

			String targetUrl = NavigationUtil.getHtmlRootUrl(app)
					+ "/rank.html" + GameUtil.buildQueryString(params);
			browserTab.loadUrl("about:blank");
			browserTab.loadResolvedUrl(targetUrl);
			// The tags are stored only after the load calls; a JSONException skips both the store
			// and applySelection.
			this.cateTag = cateTag;
			this.rankTag = rankTag;

			applySelection(cateTag, rankTag);
		} catch (final JSONException e) {
			Logger.log(e);
		}
	}

	/**
	 * A null link loads rank.html with no tags. Otherwise the link's keys become the query as
	 * given, and applyTagsFromJson re-reads the tags from the resulting url; the two lines before
	 * it keep a tag the link has and reset one it lacks.
	 */
	public void loadPageFromJson(final JSONObject link) {
		if (browserTab == null) {
			return;
		}
		if (link == null) {
			loadRankPage(null, null);
		} else {
			String targetUrl = NavigationUtil.getHtmlRootUrl(app)
					+ "/rank.html" + GameUtil.buildQueryString(link);
			browserTab.loadUrl("about:blank");
			browserTab.loadResolvedUrl(targetUrl);

			cateTag = link.has("cateTag") ? cateTag : "";
			rankTag = link.has("rankTag") ? rankTag : null;
			applyTagsFromJson(targetUrl);
		}
	}

	private void toggleCategoryPanel() {
		if (View.GONE == categoryPanel.getVisibility()) {
			// Opening the panel logs a stat.
			StatManager.getInstance().addStat("tab_categorylist", "", "", "");

			this.showCategoryPanel();

		} else {
			// 收起分类面板
			this.hideCategoryPanel();
		}
	}

	/**
	 * The two panels are exclusive, so the rank panel closes before this one opens. With no groups
	 * yet, or grids already built, fresh data is requested and onRequestFinished rebuilds the
	 * grids; grids are built here only when data exists and the container is empty.
	 */
	private void showCategoryPanel() {
		rankPanel.setVisibility(View.GONE);
		rankButton.setSelected(false);

		if (View.GONE == categoryPanel.getVisibility()) {
			categoryPanel.setVisibility(View.VISIBLE);
			categoryButton.setSelected(true);

			if (categoryGroups == null || categoryScroll.getChildCount() >= 1) {
				app.getRequestSender().execute(RequestFactory.createCombineDefaultRequest(), this);

			} else {
				buildCategoryViews();
			}
		}
	}

	/**
	 * Same rules as showCategoryPanel, applied to the rank list.
	 */
	private void showRankPanel() {
		categoryPanel.setVisibility(View.GONE);
		categoryButton.setSelected(false);

		if (View.GONE == rankPanel.getVisibility()) {
			rankPanel.setVisibility(View.VISIBLE);
			rankButton.setSelected(true);

			if (rankList == null || rankScroll.getChildCount() >= 1) {
				app.getRequestSender().execute(RequestFactory.createCombineDefaultRequest(), this);
			} else {
				buildRankList();
			}
		}
	}

	/**
	 * Visibility 0 is View.VISIBLE; returns true when either panel was open.
	 */
	public boolean hidePanels() {
		boolean ret = false;
		if (categoryPanel.getVisibility() == 0) {
			categoryPanel.setVisibility(View.GONE);
			categoryButton.setSelected(false);
			ret = true;
		}
		if (rankPanel.getVisibility() == 0) {
			rankPanel.setVisibility(View.GONE);
			rankButton.setSelected(false);
			ret = true;
		}
		return ret;
	}

	/**
	 * Always closes the rank panel as well; the result reports only whether the category panel was
	 * open.
	 */
	final boolean hideCategoryPanel() {
		rankPanel.setVisibility(View.GONE);
		rankButton.setSelected(false);

		if (categoryPanel.getVisibility() == 0) {
			categoryPanel.setVisibility(View.GONE);
			categoryButton.setSelected(false);
			return true;
		}
		return false;
	}

	/**
	 * Always closes the category panel as well; the result reports only whether the rank panel was
	 * open.
	 */
	final boolean hideRankPanel() {
		categoryPanel.setVisibility(View.GONE);
		categoryButton.setSelected(false);

		if (rankPanel.getVisibility() == 0) {
			rankPanel.setVisibility(View.GONE);
			rankButton.setSelected(false);
			return true;
		}
		return false;
	}

	private void toggleRankPanel() {
		if (View.GONE == rankPanel.getVisibility()) {
			StatManager.getInstance().addStat("tab_categorylist", "", "", "");

			this.showRankPanel();

		} else {
			hideRankPanel();

		}
	}

	/**
	 * Builds one four-column grid per category group, each followed by a 1dp light grey divider.
	 * The first group iterated gets a CategoryInfo("", "", "") inserted at index 0 of its stored
	 * list.
	 */
	private void buildCategoryViews() {
		if (categoryGroups == null || categoryScroll.getChildCount() >= 1) {
			app.getRequestSender().execute(RequestFactory.createCombineDefaultRequest(), this);
			return;
		}
		boolean first = true;
		for (final Object key : categoryGroups.keySet()) {
			final List group = (List) categoryGroups.get(key);

			if (first) {
				group.add(0, new CategoryInfo("", "", ""));
				first = false;
			}
			final CategoryGridView grid = new CategoryGridView(this.getActivity());
			grid.setNumColumns(4);

			final CategoryGridAdapter adapter = new CategoryGridAdapter(this.getActivity(), categoryClickListener);
			categoryAdapters.add(adapter);
			// Each adapter is given the shared list of all category adapters as its peers.
			adapter.setPeers(categoryAdapters);
			adapter.setItems(group);
			grid.setAdapter(adapter);

			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			categoryScroll.addView(grid, -1, -2);
			final View lineView = new View(this.getActivity());
			lineView.setBackgroundColor(Color.rgb(240, 240, 240));
			categoryScroll.addView(lineView, -1,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, app.getResources().getDisplayMetrics()));
			// Runs once per group added, so each new grid gets its highlight as soon as it exists.
			applySelection(cateTag, rankTag);
		}
	}

	private void buildRankList() {
		// Builds a single rank list with a 1dp divider, unit 1 being COMPLEX_UNIT_DIP, then
		// highlights rankTag; the same empty-container rule applies as for the grids.
		if (rankList == null || rankScroll.getChildCount() >= 1) {
			app.getRequestSender().execute(RequestFactory.createCombineDefaultRequest(), this);
			return;
		}
		final CategoryListView list = new CategoryListView(this.getActivity());
		list.setDivider(new ColorDrawable(Color.argb(255, 240, 240, 240)));
		list.setDividerHeight((int) TypedValue.applyDimension(1, 1.0f, app.getResources().getDisplayMetrics()));
		rankAdapter = new RankAdapter(this.getActivity(), rankClickListener);
		rankAdapter.setItems(rankList);
		list.setAdapter(rankAdapter);
		rankScroll.addView(list, -1, -2);
		selectRank(rankTag);
	}

	@Override
	public void onPageHidden() {
		// The hosting activity must be a MainActivity, or the cast throws ClassCastException.
		super.onPageHidden();
		((MainActivity) getActivity()).refreshFragment();
	}

	@Override
	public boolean canUpgrade() {
		// True once the web view has scrolled more than 5 pixels down.
		return browserTab.getScrollY() > 5;
	}

	/**
	 * A tap on the rank tab while it is shown closes the panels and reloads the current list.
	 */
	public void onReselected() {
		hidePanels();
		loadRankPage(cateTag, rankTag);
	}

	/**
	 * Reads the "url" argument: none does nothing, an unparsable one loads rank.html untagged, one
	 * with a refresh key reloads the current tags, and any other hands its params to
	 * loadPageFromJson.
	 */
	public void loadFromArguments() {
		final String jsonStr = this.getArguments().getString("url");
		if (jsonStr != null) {
			final JSONObject json = GameUtil.parseQueryParams(jsonStr, false);
			if (json == null) {
				this.loadRankPage(null, null);
			} else if (json.has("refresh")) {
				this.loadRankPage(cateTag, rankTag);
			} else {
				this.loadPageFromJson(json);
			}
		}
	}
}
