/*
 * Sets up a WebView for the in-app browser: JavaScript, zoom, and DOM, database and app caches,
 * with cache files on the SD data path when there is one. Its chrome client copies the page title
 * into a TextView and load progress into a ProgressBar. Its view client sends .apk links to
 * DownloadReceiver and loads all other URLs itself. Tapped links are pushed onto the history stack
 * shared with WebViewActivity, whose back button pops it.
 */
package code.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import code.util.Util;

import java.util.Stack;

class ProgressWebView extends WebView {
	@SuppressLint("SetJavaScriptEnabled")
	public ProgressWebView(Context context, ProgressBar bar, TextView textview, Stack<String> History) {
		super(context);
		
		setDrawingCacheEnabled(true);
		setVerticalScrollBarEnabled(false);
		requestFocus();

		WebSettings settings = getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		
		// With an SD data path, cached content is used before the network even when stale; without
		// one, normal cache rules apply.
		String path = Util.getDataSDPath();
		if(path != null) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			settings.setDatabasePath(path);
			settings.setAppCachePath(path);
		}
		else
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		setWebViewClient(new WebViewClient(History));
		setWebChromeClient(new WebChromeClient(bar,textview));
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		
		private ProgressBar progressbar = null;
		private TextView txt = null;
		
		public WebChromeClient(ProgressBar bar,TextView textview) {
			progressbar = bar;
			txt = textview;
		}
	
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A null or empty title leaves the previous text in place.
			if(title != null && !title.isEmpty() && txt != null)
				txt.setText(title);
		}
	
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100. Any lower value shows it again, so each new load brings it
			// back.
			if (newProgress == 100)
				progressbar.setVisibility(View.GONE);
			else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}


	public class WebViewClient extends android.webkit.WebViewClient {
		
		private Stack<String> history = null;
		
		public WebViewClient(Stack<String> url) {
			history = url;
		}
		
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL ending in ".apk" is downloaded instead of shown. Returning true means every
			// navigation goes through this method rather than the WebView's default handling.
			if(url.endsWith(".apk")) {
				DownloadReceiver.downloadapk(url);
			}
			else {
				view.loadUrl(url);
				// A URL is pushed only when it comes from a tapped anchor whose target equals it,
				// so redirects and script navigations do not grow the history. A URL equal to the
				// current top is not pushed twice. peek needs a non-empty stack; WebViewActivity
				// seeds it, and its back button never pops the last entry.
				HitTestResult hit = view.getHitTestResult();
				if (hit != null && hit.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE && url.equals(hit.getExtra()))
					if (!url.equals(history.peek()))
						history.push(url);
			}
			return true;	
		}	
		
		@Override
		public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(ProgressWebView.this.getContext().getApplicationContext(),"请检查网络！",Toast.LENGTH_SHORT).show();
			// After an error, shows a short notice and blanks the page body with script, replacing
			// the WebView's own error page.
			view.loadUrl("javascript:document.body.innerHTML=\"\"");
		}
	}
	
}
