/*
 * Shows one remote web page in a browser tab, with a header holding a back button, the page title
 * and a refresh button, plus loading and error panes. The URL comes from the fragment's "url"
 * argument and is loaded once, when the view is first built. RemotePageWebViewClient and
 * RemotePageChromeClient call back into this fragment and share loadFailed, titleView and the pane
 * views. Page start shows the loading pane, while errors and page finish go through refresh, which
 * picks between the page and the error pane. Title events from the event center also update the
 * header, but only for this fragment's own tab.
 */
package cn.brivovia.game9.biz.webpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.fragment.BrowserTabFragment;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;

public class RemotePageFragment extends BrowserTabFragment implements View.OnClickListener {
    /**
     * Set by the web view client on a load error and cleared only by the refresh and reload
     * buttons, so refresh keeps showing the error until the user retries.
     */
    boolean loadFailed = false;
    View loadingView;
    View networkErrorView;
    TextView titleView;
    private ImageView errorIcon;
    private TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view tree is built once and reused on later calls, so the page is not reloaded when
        // the view is recreated.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.remote_page, container, false);
            this.browserTab = (BrowserTab) findView(R.id.webview);
            if (this.browserTab == null) {
                throw new IllegalStateException("R.id.webview is not defined.");
            }
            this.browserTab.setWebViewClient(new RemotePageWebViewClient(this));
            this.browserTab.setWebChromeClient(new RemotePageChromeClient(this));
            findView(R.id.btnHeaderBarBack).setOnClickListener(this);
            this.titleView = (TextView) findView(R.id.tvHeaderBarTitle);
            this.titleView.setOnClickListener(new TitleClickListener(this));
            // The header's select-all button is reused as a refresh button.
            Button topRightButton = (Button) findView(R.id.btnSelectAll);
            topRightButton.setText(R.string.refresh);
            topRightButton.setVisibility(View.VISIBLE);
            topRightButton.setOnClickListener(this);
            ((Button) findView(R.id.btnReload)).setOnClickListener(this);
            View networkError = findView(R.id.loadingRv);
            this.networkErrorView = networkError.findViewById(R.id.llNetWorkUnavailableNotice);
            // The reload button inside the loading container is hidden, along with its loading
            // indicator.
            networkError.findViewById(R.id.btnReload).setVisibility(View.GONE);
            View loadingView2 = networkError.findViewById(R.id.loadingView);
            loadingView2.setVisibility(View.GONE);
            this.errorIcon = (ImageView) this.networkErrorView.findViewById(R.id.net_err_img);
            this.errorText = (TextView) this.networkErrorView.findViewById(R.id.net_err_text);
            this.loadingView = findView(R.id.loadingTv);
            // Starts with only the loading pane visible; the tab is shown once refresh runs after
            // the page finishes.
            this.networkErrorView.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.VISIBLE);
            this.browserTab.setVisibility(View.GONE);
            this.browserTab.setOnTouchListener(new WebViewTouchListener(this));
            // The fragment must be created with an arguments bundle; a missing url simply loads
            // nothing.
            String url = getArguments().getString("url");
            if (url != null) {
                this.browserTab.loadUrl(url);
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void registerEvents() {
        super.registerEvents();
        // Subscribes to title events; unregisterEvents removes the same listener.
        this.eventCenter.addListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
    }

    @Override
    protected void unregisterEvents() {
        super.unregisterEvents();
        this.eventCenter.removeListener(EventType.WEBVIEW_EVENT_SET_TITLE, this);
    }

    /**
     * No connection is checked before loadFailed, and either one shows the error pane; otherwise
     * the page is shown and the error pane hidden.
     */
    public void refresh() {
        if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
            showNetworkError();
        } else if (this.loadFailed) {
            showNetworkError();
        } else {
            this.browserTab.setVisibility(View.VISIBLE);
            this.networkErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyWebView() {
        // Stops title events first so that none arrive for a destroyed tab.
        unregisterEvents();
        if (!(this.browserTab == null || this.browserTab.isDestroyed())) {
            // The tab is detached from its parent before destroy, and both steps are skipped if it
            // is missing or already destroyed.
            ViewGroup parent = (ViewGroup) this.browserTab.getParent();
            if (parent != null) {
                parent.removeView(this.browserTab);
            }
            this.browserTab.destroy();
        }
        super.destroyWebView();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                // Back walks the page's own history first and leaves the fragment only when there
                // is none.
                if (this.browserTab == null || !this.browserTab.canGoBack()) {
                    goBack();
                    return;
                } else {
                    this.browserTab.goBack();
                    return;
                }
            case R.id.btnSelectAll:
                // loadFailed is reset before refresh so an earlier failure does not keep the error
                // pane up; this button also clears the tab's cache before reloading.
                this.loadFailed = false;
                this.browserTab.clearCache(true);
                refresh();
                this.browserTab.reload();
                return;
            case R.id.btnReload:
                this.loadFailed = false;
                refresh();
                this.browserTab.reload();
                return;
            default:
                return;
        }
    }

    @Override
    public void onMessage(Message2 event) {
        switch (event.type) {
            case WEBVIEW_EVENT_SET_TITLE:
                // Compared by reference, so titles sent for other tabs are ignored.
                if (event.extra == this.browserTab) {
                    this.titleView.setText((String) event.payload);
                    return;
                }
                return;
            default:
                super.onMessage(event);
                return;
        }
    }

    private void showNetworkError() {
        // With no network the offline icon and notice are used, otherwise the generic load-error
        // ones.
        NetworkState state = NetworkMonitor.getNetworkType();
        int drawable = state == NetworkState.UNAVAILABLE ? R.drawable.net : R.drawable.load_err;
        int text = state == NetworkState.UNAVAILABLE ? R.string.more_packet_network_unavailable_notice : R.string.network_load_err;
        this.errorIcon.setBackgroundResource(drawable);
        this.errorText.setText(text);
        this.networkErrorView.setVisibility(View.VISIBLE);
        this.browserTab.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.GONE);
    }
}
