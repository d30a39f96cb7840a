/*
 * Shows a web page inside the assistant detail layout and hands header-button taps to an
 * AssistantActionListener. onCreateView builds the view once: it binds the BrowserTab, turns off
 * its URL direction handling, wires the hide and back buttons through HideButtonListener and
 * BackButtonListener, and loads the "url" argument. setListener must be called before either
 * button is tapped, because both button listeners call listener directly. onPageHidden and
 * onDestroy both detach the web view from its parent and destroy it.
 */
package cn.brivovia.game9.biz.assistant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.base.browser.MainBrowserViewClient;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.log.Logger;

public class AssistantDetailPage extends BrowserTabFragment {

	protected AssistantActionListener listener;

	public void setListener(AssistantActionListener listener) {
		this.listener = listener;
	}

	public View getRootView() {
		return rootView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across calls, so a re-created view reuses the same tree and web view,
		// and the initial URL loads only the first time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.assistant_details_page, container, false);
			browserTab = (BrowserTab) findView(R.id.webview);
			if (browserTab == null) {
				throw new IllegalStateException("R.id.webview is not defined.");
			}
			browserTab.setWebViewClient(new MainBrowserViewClient());
			browserTab.setShouldHandleUrlDirection(false);

			// setup top bar
			setupTopBar();

			// getArguments() must be non-null here; a page created without arguments fails at this
			// line.
			String url = getArguments().getString("url");
			if (url != null) {
				browserTab.loadResolvedUrl(url);
			}
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Takes an Object and casts it to String, so a non-String argument throws ClassCastException
	 * and null is ignored; browserTab exists only after onCreateView has run.
	 */
	public void loadUrl(Object url) {
		if (url != null) {
			String url2 = (String) url;
			browserTab.loadResolvedUrl(url2);
		}
	}

	public void onPageHidden() {

		Logger.debug("Assistant#AssistantDetailPage onHidden");
		// The isDestroyed check makes a second teardown a no-op, so onPageHidden followed by
		// onDestroy is harmless.
		if (browserTab != null && !browserTab.isDestroyed()) {
			ViewGroup viewGroup = (ViewGroup) browserTab.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(browserTab);
			}
			browserTab.destroy();
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug("Assistant#AssistantDetailPage onDestroy");
		if (browserTab != null && !browserTab.isDestroyed()) {
			ViewGroup viewGroup = (ViewGroup) browserTab.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(browserTab);
			}
			browserTab.destroy();
		}
		super.onDestroy();
	}

	private void setupTopBar() {
		RelativeLayout topBar = (RelativeLayout) findView(R.id.top_bar_linearlayout);

		topBar.findViewById(R.id.btnHeaderBarBack).setVisibility(View.GONE);

		((TextView) findView(R.id.tvHeaderBarTitle)).setText(R.string.assistant_detail_text);

		Button rightButton = (Button) topBar.findViewById(R.id.hideBtn);
		rightButton.setText(app.getResources().getText(R.string.assistant_hide_btn_text));
		rightButton.setVisibility(View.VISIBLE);
		// The hide and back listeners hold this page and read its listener field at click time,
		// not at setup time.
		rightButton.setOnClickListener(new HideButtonListener(this));

		ImageButton leftButton = (ImageButton) topBar.findViewById(R.id.btnHeaderBarBack);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new BackButtonListener(this));
	}

	@Override
	public boolean onBackPressed() {
		Logger.debug("Assistant#AssistantDetailPage goBack");
		// Posts SLIDING_MENU_REBOUND with the argument 3 before reporting false to the caller.
		eventCenter.post(EventType.SLIDING_MENU_REBOUND, null, 3);
		return false;
	}
}
