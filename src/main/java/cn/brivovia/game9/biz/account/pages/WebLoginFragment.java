package cn.brivovia.game9.biz.account.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.FragmentArgs;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.biz.home.BaseTabView;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app web page (1041) for the URL in the "args" data, such as the forgot-password page, with
 * back and forward buttons; every navigation stays in this view.
 */
public class WebLoginFragment extends BaseTabView implements View.OnClickListener {
    String lastUrl;
    BrowserTab webView;
    final Map<String, String> extraHeaders = new HashMap<String, String>();
    boolean historyCleared = false;
    View backButton;
    View forwardButton;
    CompoundButton favoriteButton;
    TextView titleView;
    private View progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.account_web_login_page, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (webView != null) {
            return;
        }
        titleView = (TextView) findView(R.id.tvHeaderBarTitle);
        findView(R.id.hideBtn).setVisibility(View.INVISIBLE);
        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        backButton = findView(R.id.account_web_back);
        backButton.setOnClickListener(this);
        forwardButton = findView(R.id.account_web_forward);
        forwardButton.setOnClickListener(this);
        favoriteButton = (CompoundButton) findView(R.id.account_web_favorite);
        progressBar = findView(R.id.account_web_progress);

        webView = new BrowserTab(getActivity(), new LoginWebViewClient(this), new ProgressWebChromeClient(this, progressBar));
        ((FrameLayout) findView(R.id.account_web_container)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Bundle bundle = getArguments();
        FragmentArgs args = bundle == null ? null : (FragmentArgs) bundle.getParcelable("args");
        if (args != null && args.data != null && args.data.length() > 0) {
            lastUrl = args.data;
            webView.loadUrl(lastUrl, extraHeaders);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHeaderBarBack:
                goBack();
                break;
            case R.id.account_web_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.account_web_forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            default:
                break;
        }
    }

    /** Shows the progress bar while a page loads. */
    void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
