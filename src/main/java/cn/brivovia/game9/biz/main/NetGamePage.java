/*
 * Web-based tab fragment that creates its browser view once and loads the URL passed in its
 * arguments.
 */
package cn.brivovia.game9.biz.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.biz.base.browser.BrowserChromeClient;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;

public class NetGamePage extends BrowserTabFragment {

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The browser and its first load are set up only while rootView is null, so a recreated
		// view keeps the page that is already loaded.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.netgame_page, null);
			browserTab = (BrowserTab) rootView.findViewById(R.id.webview);
			browserTab.initSettings(new MainBrowserViewClient(), BrowserChromeClient.getInstance());
			loadUrl();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.getInstance().refreshFragment();
	}
	
	
	public void loadUrl() {
		if (browserTab != null) {
			// Arguments must be set; without a url entry, nothing is loaded.
			if(getArguments().getString("url")!=null){
				browserTab.loadResolvedUrl(getArguments().getString("url"));
			}
		}
	}
}
