/*
 * Shows the OAuth page named by the share content in a WebView dialog and leaves the handling of
 * each page to OAuthWebViewClient. That client reads and writes this dialog's package-private
 * fields (authorized, channel, content, listener, webView, logTag). Cookies for the auth URL are
 * cleared before loading. The WebView is created in onCreate and loaded in show(). It is torn down
 * by whichever of dismiss() or onDetachedFromWindow runs first; the null check turns the second
 * teardown into a no-op.
 */
package cn.brivovia.game9.biz.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.share2.ShareAction;
import cn.brivovia.game9.biz.share2.ShareCallback;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.module.log.Logger;

import com.sina.weibo.sdk.utils.NetworkHelper;

public class OAuthDialog extends Dialog {
	
	String logTag = "Share#OAuth ";
	
	private String appId;
	private String authUrl;

	WebView webView;
	
	/**
	 * Set by OAuthWebViewClient once the channel accepts a redirect URL; after that the client
	 * ignores further page starts.
	 */
	boolean authorized = false;
	
	ShareAction channel;
	ShareParameter content;
	ShareCallback listener;

	public OAuthDialog(Context context, ShareParameter content, ShareAction channel, ShareCallback listener) {
		super(context, R.style.Theme_Dialog);
		this.appId = content.getOauthTitle();
		this.authUrl = content.getOauthUrl();
		this.channel = channel;
		this.content = content;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.oauthwebpage);

		setupWebView();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		if (webView != null) {
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		super.onDetachedFromWindow();
	}

	private void setupWebView() {
		webView = (WebView) findViewById(R.id.oauth_webview);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Stops the WebView from offering to store passwords typed into the login form.
		settings.setSavePassword(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);

		// Clears the stored cookies for the auth URL, so an earlier login session is not picked up
		// when the page loads.
		NetworkHelper.clearCookies(getContext(), authUrl);
		webView.setScrollBarStyle(0);
		webView.setWebViewClient(new OAuthWebViewClient(this));
	}

	@Override
	public void show() {
		super.show();
		webView.loadUrl(authUrl);
	}

	@Override
	public void dismiss() {
		// If super.dismiss() throws, the exception is only logged and the WebView teardown in this
		// block is skipped.
		try {
			super.dismiss();
			if (webView != null) {
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

}
