/*
 * Sets one cookie key=value for the given URL in the WebView CookieManager and syncs it.
 */
package cn.brivovia.game9.biz.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.brivovia.game9.app.BrivoViaClientApplication;

public class CookieUtil {

	public static void setCookie(String domian, String key, String value) {
		BrivoViaClientApplication mApp = BrivoViaClientApplication.getInstance();
		// createInstance has to exist before the sync call below, which pushes the stored cookie
		// to persistent storage.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mApp);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(domian, key + "=" + value);
		cookieSyncManager.sync();
	}
}
