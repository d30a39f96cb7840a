/*
 * Watches the OAuth WebView for the redirect that carries the authorization result, for Sina and
 * QQ Weibo channels only. When channel.isPlatformSupported accepts the redirect URL, it marks the
 * dialog authorized, calls the listener's onReject with the content, and closes the dialog. When
 * the redirect is seen but not accepted, it closes the dialog and tries to open a new ShareDialog.
 * For any other channel, pages load normally. The remaining callbacks only log, apart from the SSL
 * error handler, which cancels the load.
 */
package cn.brivovia.game9.biz.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brivovia.game9.biz.share3.QQWeiboShare;
import cn.brivovia.game9.biz.share3.SinaShare;
import cn.brivovia.game9.module.log.Logger;

class OAuthWebViewClient extends WebViewClient {

	final OAuthDialog owner;

	OAuthWebViewClient(OAuthDialog dialog) {
		owner = dialog;
	}

	/**
	 * Ensures the Sina redirect is handed to isPlatformSupported at most once for this client.
	 */
	public boolean redirected;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.log(owner.logTag + "onPageStarted:" + url);

		if (!owner.authorized) {
			if (owner.channel instanceof SinaShare) {
				if (url.startsWith("https://api.weibo.com/oauth2/default.html")
						&& !redirected) {
					redirected = true;

					owner.authorized = owner.channel.isPlatformSupported(url);
				}
			} else if (owner.channel instanceof QQWeiboShare) {
				// For QQ Weibo, any page URL containing "access_token" counts as the redirect;
				// there is no one-shot guard here.
				int idx = url.indexOf("access_token");
				if (idx != -1) {
					owner.authorized = owner.channel.isPlatformSupported(url);
				}
			}

			if (owner.authorized) {
				if (owner.listener != null) {
					owner.listener.onReject(owner.content);
				}
				view.stopLoading();
				owner.dismiss();
			} else {
				// Here authorized is false. If the URL matched a redirect condition, the redirect
				// was rejected. For Sina this also covers every later default.html hit, because
				// redirected already blocks a second check.
				if (!owner.authorized
						&& url.startsWith("https://api.weibo.com/oauth2/default.html")
						&& owner.channel instanceof SinaShare) {
					owner.dismiss();
					// The dialog has already been dismissed at this point. Any exception raised
					// while building or showing the ShareDialog is printed, and the method returns
					// without calling super.
					try {
						ShareDialog shareDialog = new ShareDialog(
								(Activity) owner.webView.getContext(),
								owner.content);
						shareDialog.show();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					return;
				} else if (!owner.authorized && url.indexOf("access_token") != -1 && owner.channel instanceof QQWeiboShare) {
					owner.dismiss();
					try {
						ShareDialog shareDialog = new ShareDialog(
								(Activity) owner.webView.getContext(),
								owner.content);
						shareDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.log(owner.logTag + "onPageFinished:" + url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		Logger.log(owner.logTag + "onReceivedError:" + errorCode + ",description:"
				+ description + ",failingurl:" + failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.log(owner.logTag + "shouldOverrideUrlLoading:" + url);
		// The default implementation returns false, so the WebView follows every redirect itself
		// and each new page reaches onPageStarted.
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Logger.debug(owner.logTag + "onReceivedSslError .... " + error.toString());
		// Cancelling makes the WebView abandon a page whose certificate failed; the error itself
		// only goes to the debug log.
		handler.cancel();
	}

}
