/*
 * Intercepts navigation in guide WebViews. When the requested URL equals the url in the view's
 * GuidePageInfo tag, it opens that guide page and stops the load; other URLs load in the WebView
 * as usual. Each WebView using this client must carry a GuidePageInfo tag.
 */
package cn.brivovia.game9.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brivovia.game9.biz.splash.GuidePageInfo;

/**
 * 用户指南界面WebView客户端，用于拦截URL加载
 * 
 */
class UserGuideWebViewClient extends WebViewClient {
	
	/** Activity */
	final UserGuideActivity activity;
	
	/**
	 * 构造用户指南界面WebView客户端
	 * 
	 * @param activity Activity
	 */
	UserGuideWebViewClient(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		GuidePageInfo pageInfo = (GuidePageInfo)view.getTag();
		if (url.equals(pageInfo.url)) {
			activity.openGuidePage(pageInfo);
			return true;
		}
		return false;
	}

}
