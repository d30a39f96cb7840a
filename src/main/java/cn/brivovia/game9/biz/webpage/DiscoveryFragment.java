/*
 * Shows a pull-to-refresh list of catalog entries, fills it from a JSON list (a cached copy in
 * shared preferences or the result of a network request), and opens the page an entry links to.
 * Each onResume and each tap on the loading view sends a combined timed request, and the result
 * comes back through onRequestFinished or onRequestError. Those callbacks hide the loading view
 * and then either build a new CategoryAdapter from the parsed list or show a network-error view.
 * Item taps are handled by ItemClickListener, which reads mCatalogList by position, records the
 * click with markItemClicked and calls openPage.
 */
package cn.brivovia.game9.biz.webpage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.refresh.PullToRefreshListView;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener, UpgradeChecker,
		cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener {

	/**
	 * Package-private so ItemClickListener can index it by list position; null until a list has
	 * been parsed.
	 */
	List				mCatalogList	= null;
	private CategoryAdapter		mCatalogAdapter	= null;
	private PullToRefreshListView	mListView;
	private View					mLoadingView;

	public DiscoveryFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.discovery_page, null);
			mListView = (PullToRefreshListView) findView(R.id.categoryList);
			mLoadingView = findView(R.id.loading);
			mListView.setOnItemClickListener(new ItemClickListener(this));
		}

		// The cached list is reused only when mCatalogList is already non-null, so on the first
		// creation the loading view stays visible until the request answers.
		if (hasCachedList()) {
			GameViewUtils.toggleLoading(mLoadingView, false);
		} else {
			GameViewUtils.toggleLoading(mLoadingView, true);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The scheme is chosen with case-sensitive contains checks on the raw link in the order
	 * native, file, http, so a link matching none of them opens nothing.
	 */
	void openPage(CatalogItem item) {
		String itemLink = item.getLink();

		Map params = buildPageParams(itemLink);
		if (itemLink.contains("native")) {
			GameUtil.switchToTabPage((String) params.get("PageType"), -1, (String) params.get("url"), null);

		} else if (itemLink.contains("file")) {
			GameUtil.switchToPage((String) params.get("PageType"), null, (String) params.get("url"));
		} else if (itemLink.contains("http")) {
			// Unlike the other branches, http links are passed as they are, not as the lower-cased
			// url built by buildPageParams.
			GameUtil.switchToPage((String) params.get("PageType"), null, itemLink);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * A missing required key makes get throw, and the catch returns only the items parsed before
	 * that entry; loginFlag and loginWord use opt, so their absence gives 0 and an empty string.
	 */
	public List parseItems(String itemsInfo) {
		ArrayList catalogItems = new ArrayList();
		try {

			JSONArray catalogItemsInfo = new JSONArray(itemsInfo);
			for (int i = 0; i < catalogItemsInfo.length(); i++) {
				CatalogItem item = new CatalogItem();
				JSONObject itemTemp = catalogItemsInfo.getJSONObject(i);
				item.setIconUrl(itemTemp.get("iconUrl").toString());
				item.setName(itemTemp.get("name").toString());
				item.setType(itemTemp.get("flagType").toString());
				item.setBadgeCount(itemTemp.get("flagNum").toString());
				item.setGuideText(itemTemp.get("summary").toString());
				item.setGuideIconUrl(itemTemp.get("imageUrl").toString());
				item.setLink(itemTemp.get("url").toString());
				item.setSectionKey(itemTemp.get("groupCode").toString());
				item.setSummary(itemTemp.get("code").toString());
				item.setExtraInfo(itemTemp.get("effectType").toString());
				item.setDeepLink(itemTemp.get("clickstate").toString());
				item.setDescription("0000-00-00 00:00:00");
				item.setState(itemTemp.optInt("loginFlag"));
				item.setExtraData(itemTemp.optString("loginWord"));
				catalogItems.add(item);
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return catalogItems;
	}

	// 将点击过的条目在缓存列表中标记为已点击
	void markItemClicked(String code) {
		String str = BrivoViaClientApplication.getInstance().getPrefs().getString(
				"pref_key_discovery_list", null);
		if (str != null) {
			try {
				JSONArray getA = new JSONArray(str);
				for (int i = 0; i < getA.length(); i++) {
					String getCode = getA.getJSONObject(i).get("code").toString();
					if (getCode.equals(code)) {
						String lastTime = BrivoViaClientApplication.getInstance().getPrefs().getString(
								"pref_key_discovery_last_time", null);
						getA.getJSONObject(i).put("lasttime", lastTime);
						getA.getJSONObject(i).put("flagType", "0");
						getA.getJSONObject(i).put("clickstate", "1");
						SharedPreferences saveInfo = BrivoViaClientApplication.getInstance().getPrefs();
						SharedPreferences.Editor editor = saveInfo.edit();
						editor.putString("pref_key_discovery_list", getA.toString());
						editor.commit();
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean canUpgrade() {

		boolean canUpgrade = false;
		// With no rows laid out there is no scroll offset to measure.
		if (mListView == null || mListView.getChildCount() == 0) {
			return false;
		}

		View firstChild = mListView.getChildAt(0);
		int childPosition = ((ListView) mListView.getRefreshableView()).getFirstVisiblePosition();
		// Estimates the scrolled distance from the first row's height, which assumes rows of equal
		// height; for example, position 2, height 100 and top -10 give 210, which is more than 5,
		// while position 0 with top -3 gives 3, which is not.
		int offset = firstChild.getHeight() * childPosition - firstChild.getTop();
		if (offset > 5) {
			canUpgrade = true;
		}

		return canUpgrade;

	}

	@Override
	public void onResume() {
		super.onResume();
		// A new request goes out on every resume, so a list shown from the cache is replaced when
		// the answer arrives.
		app.getRequestSender().execute(RequestFactory.createCombineTimedRequest(System.nanoTime()), this);
		((MainActivity) getActivity()).refreshFragment();
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		GameViewUtils.toggleLoading(mLoadingView, false);

		String listJson = resultData.getString("discovery_list");
		// An empty JSON array is treated as an error and shown with false, whatever the network
		// state; a null or empty string checks the network monitor instead.
		if ("[]".equals(listJson)) {
			GameViewUtils.showNetworkError(mLoadingView, false, this);
		} else if (!TextUtils.isEmpty(listJson)) {
			mCatalogList = parseItems(listJson);
			mCatalogAdapter = new CategoryAdapter(app, mCatalogList);
			mListView.setAdapter(mCatalogAdapter);
		} else {
			boolean isNetworkUnavailable = NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE;
			GameViewUtils.showNetworkError(mLoadingView, isNetworkUnavailable, this);
		}

		// 发送消息，通知发现标签的显示状态
		eventCenter.post(EventType.DISCOVERY_FLAG_SHOW_STATE, null);
	}

	@Override
	public void onRequestError(Request request, Bundle errorBundle, int statusCode, int errorType) {
		GameViewUtils.toggleLoading(mLoadingView, false);

		// Only request type 11001 shows the error view; other types just hide the loading
		// indicator.
		switch (request.getRequestType()) {
		case 11001:
			boolean isNetworkUnavailable = NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE;
			GameViewUtils.showNetworkError(mLoadingView, isNetworkUnavailable, this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passing this to showNetworkError makes the loading view clickable, so a tap here shows
		// the spinner again and resends the same request.
		case R.id.loading:
			GameViewUtils.toggleLoading(mLoadingView, true);
			app.getRequestSender().execute(RequestFactory.createCombineTimedRequest(System.nanoTime()), this);
			break;

		default:
			break;
		}

	}

	private boolean hasCachedList() {
		boolean ret = false;
		String cachedList = BrivoViaClientApplication.getInstance().getPrefs().getString(
				"pref_key_discovery_list", null);

		if (cachedList != null && mCatalogList != null && !cachedList.equals("[]")) {

			mCatalogList = parseItems(cachedList);
			mCatalogAdapter = new CategoryAdapter(getActivity(), mCatalogList);
			mListView.setAdapter(mCatalogAdapter);
			
			ret = true;
		} 
		
		return ret;
	}

	/**
	 * Lower-cases the whole link, takes the query part from splitting on "?", and strips the first
	 * 9 or 7 characters when "native" or "file" appears anywhere in the link.
	 */
	private Map buildPageParams(String itemLink) {
		String tempLink = itemLink.toLowerCase();
		String[] result = tempLink.split("\\?");
		JSONObject jsonLink = GameUtil.parseQueryParams(tempLink, false);
		Map resultMap = new HashMap();

		// 去掉 native:// 或 file:// 前缀
		if (tempLink.contains("native")) {
			tempLink = tempLink.subSequence("native://".length(), tempLink.length()).toString().toLowerCase();
		} else if (tempLink.contains("file")) {
			tempLink = tempLink.subSequence("file://".length(), tempLink.length()).toString().toLowerCase();
		}

		if (result.length == 2 && jsonLink.has("pagetype")) {
			resultMap.put("url", tempLink);
			resultMap.put("PageType", IoUtils.getString(jsonLink, "pagetype", "common"));
		} else if (result.length == 1) {
			resultMap.put("url", tempLink);
		}
		return resultMap;
	}
}
