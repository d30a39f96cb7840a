/*
 * Home page fragment that shows a scrolling set of panels under a header image and a floating
 * search bar, and loads its content with one combined cached request that reports back to the page
 * itself. requestHomePage starts the load. onRequestFinished and onRequestError send the home page
 * result to the loading view and the panel reset, and map other request types to MainMessage
 * values that are forwarded to listeners. The most recently constructed page is kept in a static
 * field so that helper runnables can read its HomePageData. Panels are released in onPause and
 * onDestroy and rebuilt in onResume.
 */
package cn.brivovia.game9.biz.main;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.main.common.PanelScrollViewEnhance;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.popupmenu.UpgradeChecker;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.biz.util.PopupManager;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.util.BitmapUtils;
import cn.brivovia.game9.model.parcel.home.HomePageData;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.request.RequestFactory;

public class IndexPage extends BaseMessagePanel  implements View.OnClickListener,UpgradeChecker, cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener,MessageListener {
    /**
     * Cached once because values() returns a new array on every call. handleMessage indexes this
     * array by msg.what, so the order of the MainMessage constants defines the message codes.
     */
    private static final MainMessage[] messages = MainMessage.values();

	/**
	 * Set by the constructor, so it refers to the most recently created page; the refresher
	 * runnables read homePageData through it.
	 */
	public static IndexPage instance;
	/**
	 * Set true when the view is created and false in onDestroy; onResume resets panels only while
	 * it is true.
	 */
	private boolean pageVisible = false;
	private PanelScrollViewEnhance scrollView;
	private View loadingView;
	private ViewGroup floatingSearchBar;
	/**
	 * Overwritten by every home page result, even with null when the result bundle holds no data.
	 */
	private HomePageData homePageData;

	public IndexPage() {
		instance = this;
        initEventTypes(messages);
    }

	public HomePageData getHomePageData() {
		return homePageData;
	}

	/**
	 * True while the floating search bar is visible; the bar is only assigned in onCreateView, so
	 * that must have run first.
	 */
	@Override
	public boolean canUpgrade() {
		return floatingSearchBar.getVisibility() == View.VISIBLE;
	}


	public static IndexPage getInstance() {
		return instance;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Without an attached activity no view can be built, so nothing is returned.
		if(getActivity()==null) return null;
		Logger.debug("IndexPage# onCreateView " + getClass().getSimpleName() +" view "+rootView);
		pageVisible = true;
		// The root view is kept across view recreation, so inflation, wiring and the first home
		// page request happen only while rootView is still null.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.main_scroll_view, container, false);
			Resources r = ((MainActivity) getActivity()).getResources();
			int height = r.getDimensionPixelOffset(R.dimen.hong_pic_height);
			// Decodes the header image sampled down toward the width and height dimensions instead
			// of at full size.
			Bitmap bm = BitmapUtils.decodeSampledBitmapFromResource(r, R.drawable.hong_pic,r.getDimensionPixelOffset(R.dimen.hong_pic_width), height);
			((ImageView) findView(R.id.home_img_header)).setImageBitmap(bm);
			
			scrollView = (PanelScrollViewEnhance) findView(R.id.main_scroll_view);
			loadingView = findView(R.id.loading);
			floatingSearchBar = (ViewGroup) findView(R.id.floating_search_bar);
			floatingSearchBar.findViewById(R.id.btnMore).setOnClickListener(this);
			floatingSearchBar.findViewById(R.id.nav_logo1).setOnClickListener(this);
            scrollView.setFloatingSearchView(floatingSearchBar);
			scrollView.setHeaderImgView(findView(R.id.home_img_header));
			initEventTypes(messages);
			pageVisible = true;
			
			// The indicator is shown before the request; onRequestFinished later hides it or
			// replaces it with the network error view.
			GameViewUtils.toggleLoading(loadingView, true);
			requestHomePage();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void registerEvents() {
		// Adds the no-image mode toggle to the base class events so that onMessage can rebuild the
		// panels; unregisterEvents removes the same type.
		super.registerEvents();
		eventCenter.addListener(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
	}


	@Override
	protected void unregisterEvents() {
		super.unregisterEvents();
		eventCenter.removeListener(EventType.TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE, this);
	}


	@Override
	public void onDestroy() {
		Logger.debug("IndexPage# onDestroy " + getClass().getSimpleName());
		pageVisible = false;
		// scrollView is still null if the view was never built, for example when onCreateView
		// returned early without an activity.
		if(scrollView!=null){
			scrollView.releasePanels(false);
		}
		
        super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnMore:
			PopupManager.getInstance().showMenuWithSource(getActivity(), floatingSearchBar,"sy");
			break;
		// showNetworkError is given this listener, so a click on the loading view lands here,
		// shows loading again and repeats the home page request.
		case R.id.loading:
			GameViewUtils.toggleLoading(loadingView, true);
			requestHomePage();
			break;
		case R.id.nav_logo1:
			// The reload goes through the activity only when it exists and is not finishing; the
			// two stats are recorded either way.
			MainActivity activity = MainActivity.getInstance();
			if (activity != null) {
				if (!activity.isFinishing()) {
					MainActivity.getInstance().reloadFragment();
				}
			}
			StatManager.getInstance().addStat("bar_refresh", "sy_all", "", "");
			StatManager.getInstance().addStat("bar_top", "sy_all", "", "");
			break;
		}
	}
	
	private void requestHomePage() {
		// app may be unset here, so the application singleton fills it; if that is also null, no
		// request is sent.
		if(app==null){
			app = BrivoViaClientApplication.getInstance();
		}
		
		if (app != null) {
			app.requestConfig();
			// Results come back to onRequestFinished or onRequestError of this page.
			app.getRequestSender().execute(RequestFactory.createCombineCachedRequest(), this);
		}
	}
	
	
	@Override
	public void onResume() {
		Logger.debug("IndexPage# onResume " + getClass().getSimpleName() + " mPageVisible " + pageVisible);
		super.onResume();
		((MainActivity) getActivity()).refreshFragment();
		// Panels released by onPause are rebuilt here, but only while the page has a live view.
		if(pageVisible){
			scrollView.resetPanels(false);
		}
	}
	

	@Override
	public void onPause() {
		Logger.debug("IndexPage# onPause " + getClass().getSimpleName());
		super.onPause();
		// Pairs with onResume: the panels are released each time the page leaves the foreground.
		scrollView.releasePanels(false);
	}


	@Override
	public void scrollToTop(){
		Logger.debug("IndexPage# scrollToTop " + getClass().getSimpleName());
		super.scrollToTop();
		scrollView.smoothScrollTo(0, 0);
	}


	@Override
	public void onMessage(Message2 event) {
		switch(event.type){
		case TOGGLE_SETTING_WEBVIEW_NO_IMAGE_MODE:
			// Changing the no-image setting rebuilds every panel with the forced flag, the same
			// call used after fresh home page data.
			scrollView.resetPanels(true);
			break;

		}
	}
	
	

	@Override
	public void handleMessage(Message msg) {
        // msg.what is read as a MainMessage ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException before the base handler runs.
        MainMessage msgType = messages[msg.what];
        super.handleMessage(msg);
        switch (msgType) {
			case MESSAGE_GET_GIFT_INCR_COUNT:
				SharedPreferences prefs = BrivoViaClientApplication.getInstance().getPrefs();
				// With no stored time, the literal string "null" is sent as the last time.
				String last_time = prefs.getString("get_gift_incr_count_last_time", "null");
				app.getRequestSender().execute(RequestFactory.createIncrCountRequest(last_time), this);
		        break;
			case MESSAGE_GIFT_COUNT_CHANGED:
				// Gift count changes are rebroadcast through the event center without a payload.
				eventCenter.post(EventType.GIFT_NEW_COUNT_CHANGED, null);
				break;
		}
	}
	

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Results that arrive after the fragment is detached, or before its view exists, are
		// dropped.
		if (scrollView == null || !isAdded())
			return;

		int iRequest = request.getRequestType();
		// 首页数据请求
		if (iRequest == 10005) {
			// The bundle needs HomePageData's class loader before getParcelable; otherwise
			// unmarshalling the custom Parcelable can fail with a class-not-found error.
			resultData.setClassLoader(HomePageData.class.getClassLoader());

			// This replaces any earlier data, so a reload that returns no data leaves
			// getHomePageData returning null.
			homePageData = resultData.getParcelable("homePageData");
			if (homePageData != null) {
				GameViewUtils.toggleLoading(loadingView, false);
				scrollView.resetPanels(true);
			}else{
				// The error stat records the current network type, and the error view is told
				// whether the network is unavailable.
				StatHelper.sendJsonStat(null, "loadingerror", "sy", NetworkMonitor.getNetworkType().getValue(), null);	
				GameViewUtils.showNetworkError(loadingView, NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE, this);
			}
		}else{
			// Other request types go through toMessageType. Types it does not map are ignored, and
			// mapped ones are forwarded to listeners with the raw result bundle.
			MainMessage msgType = toMessageType(iRequest, resultData);
			if (msgType != null) {
				if(msgType==MainMessage.MESSAGE_HEAD_LINES){
					GameViewUtils.toggleLoading(loadingView, false);
					scrollToTop();
				}
				Message msg = createEmptyMessage(msgType);
				msg.setData(resultData);
				notifyListeners(msg);
			}
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int statusCode,
			int errMsg) {
		if (scrollView == null || !isAdded())
			return;
		int iRequest = request.getRequestType();
		// 首页数据请求
		if (iRequest == 10005) {
			StatHelper.sendJsonStat(null, "loadingerror", "sy", NetworkMonitor.getNetworkType().getValue(), null);				
			GameViewUtils.showNetworkError(loadingView, NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE, this);
		}else{
			// Errors for mapped types are forwarded the same way as successes, so listeners must
			// inspect the bundle to tell a failure apart.
			MainMessage msgType = toMessageType(iRequest, resultData);
			if (msgType != null) {				
				if(msgType==MainMessage.MESSAGE_HEAD_LINES){
					StatHelper.sendJsonStat(null, "loadingerror", "sy", NetworkMonitor.getNetworkType().getValue(), null);				
					GameViewUtils.showNetworkError(loadingView, NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE, this);				
				}
				
				Message msg = createEmptyMessage(msgType);
				msg.setData(resultData);
				notifyListeners(msg);
			}
		}
	}


	/**
	 * Only request type 5101 maps to a message; every other type returns null, which both callers
	 * treat as nothing to forward.
	 */
	private MainMessage toMessageType(int request, Bundle result) {
		MainMessage type = null;
		switch (request) {
		// 礼包数量增量请求
		case 5101:
			type = MainMessage.MESSAGE_GET_GIFT_INCR_COUNT;
			break;
		}
		return type;
	}

	/**
	 * Unlike onCreateView, this shows the loading indicator only while the page is visible, but it
	 * sends the request in every case.
	 */
	public void refresh() {
		if (isVisible()) {
			GameViewUtils.toggleLoading(loadingView, true);
		}
		requestHomePage();
	}
}
