/*
 * Static terms page: after the base view setup it sets the header title, hides the header's
 * hideBtn, wires the back button to goBack and loads a bundled HTML file from the app assets into
 * a WebView.
 */
package cn.brivovia.game9.biz.account.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.home.BaseTabView;

/**
 * 显示服务条款的页面
 *
 */
public class LicencePage extends BaseTabView implements OnClickListener{

    private WebView licenceWebView;
    
	@Override
	public boolean shouldShowTitle() {
		return true;
	}

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Inflated only once; later calls reuse the same rootView.
       if (rootView == null) {
           rootView = inflater.inflate(R.layout.account_licence_page, container, false);
       }
       return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	/**
     * 初始化view结束后执行
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        TextView title = (TextView)findView(R.id.tvHeaderBarTitle);
        title.setText("Acme服务条款");
        findView(R.id.hideBtn).setVisibility(View.GONE);
        findView(R.id.btnHeaderBarBack).setOnClickListener(this);
        
        licenceWebView = (WebView)findView(R.id.account_licencen_webview);
        licenceWebView.loadUrl("file:///android_asset/ucgamesdk/tk.html");
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			goBack();
			break;

		default:
			break;
		}
		
	}

}
