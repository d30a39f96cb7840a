/*
 * Shows a search result URL, passed in the fragment arguments under "url", in a browser tab whose
 * header title names the searched word. The word comes from the URL's keyword query parameter, or
 * from pkgName when keyword is absent, cut to 10 characters. The back button leaves, the title
 * goes home, and the search button closes this page and opens the search page.
 */
package cn.brivovia.game9.biz.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.NavigationUtil;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultPage extends BrowserTabFragment implements View.OnClickListener {

	@Override
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.main_search_view, container, false);
			browserTab = (BrowserTab) findView(R.id.webview);
			if (browserTab == null) {
				// A layout without the webview fails here at once rather than with a null pointer
				// later.
				throw new IllegalStateException("R.id.webview is not defined.");
			}
			browserTab.setWebViewClient(new SearchResultWebViewClient(this));
			TextView tvTitle = (TextView) findView(R.id.tvHeaderBarTitle);
			tvTitle.setText(R.string.main_page_search);

			findView(R.id.btnHeaderBarBack).setOnClickListener(this);
			View search = findView(R.id.btnSearch);
			search.setOnClickListener(this);
			search.setVisibility(View.VISIBLE);
			String url = getArguments().getString("url");
			if (url != null) {
				TextView tvAppName = (TextView) findView(R.id.tvHeaderBarTitle);
				JSONObject query = GameUtil.parseQueryParams(url, true);

				String searchWord = "";
				try {
					if (query != null) {
						if (query.has("keyword")) {
							searchWord = query.getString("keyword");
						} else if (query.has("pkgName")) {
							searchWord = query.getString("pkgName");
						}
					}
				} catch (JSONException e) {
					Logger.debug("Search#onShown JSONException :" + e);
				}
				// Example: a 14-character keyword keeps its first 10 characters. A JSON error
				// leaves the word empty, so the title shows just the prefix.
				if (searchWord.length() > 10) {
					searchWord = searchWord.substring(0, 10);
				}
				tvAppName.setText("搜索:" + searchWord);
				tvAppName.setOnClickListener(this);

				// Clears the tab's back history before loading the result.
				browserTab.clearHistory();
				browserTab.loadResolvedUrl(url);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onDestroy() {
		Logger.info("Search#SearchResultPage onDestroy");
		// Blanks the page before the base class tears down.
		browserTab.loadResolvedUrl("about:blank");
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnHeaderBarBack:
			goBack();
			break;
		case R.id.tvHeaderBarTitle:
			goHome();
			break;
		case R.id.btnSearch:
			// Closes this page before opening a new search page.
			goBack();
			NavigationUtil.openSearchPage();
			StatManager.getInstance().addStat("btn_newsearch`lby``");
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
