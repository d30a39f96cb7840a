/*
 * Shows a banner ad from one of three ad SDKs, chosen by Util.getBannerType, inside an inner
 * centred container, with an optional close icon beside it. The latest instance is kept in a
 * static field so that a static Handler and Runnable can remove the current ad view and request a
 * new one every App.refreshtime, but only while a network is available. Window focus starts this
 * cycle after App.defaulttime, and losing focus cancels it. The close icon hides the ad and
 * reschedules the cycle after App.closewaittime. SDK callbacks set visibility: failure or no ad
 * hides the banner, and ready or received shows it.
 */
package code.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import code.util.App;
import code.util.Util;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.mediav.ads.sdk.adcore.Mvad;
import com.mediav.ads.sdk.interfaces.IMvAdEventListener;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;

import org.json.JSONObject;

public class Banner extends RelativeLayout implements AdViewListener,IMvAdEventListener,AdListener{
	/**
	 * Set by every constructor call, so runable1 always acts on the most recently built banner. If
	 * runable1 ran before any banner existed, the null dereference would be caught and logged, and
	 * the runnable would still repost itself.
	 */
	private static Banner banner = null;
	
	/**
	 * Created when the class is initialised, so it binds to the looper of the thread that first
	 * loads Banner.
	 */
	private static final Handler handler1 = new Handler();
	/**
	 * Refresh step. It clears any existing ad child before asking for a new one, so each run
	 * leaves at most one fresh SDK view. It reposts itself after an exception or with no network
	 * too, so only removeCallbacks stops the loop.
	 */
	private static final Runnable runable1 = new Runnable() {
		@Override
		public void run() {
			try {
				if(Util.hasNetwork()) {
					if(banner.ad_container.getChildCount() > 0) {
						banner.setVisibility(View.GONE);
						banner.ad_container.removeAllViews();
					}
					banner.showbanner();
				}
			}
			catch (Exception e) {
				Log.e("TAG","Exception: "  + Log.getStackTraceString(e));
			}
			handler1.postDelayed(this,App.refreshtime);
		}
	};
	
	private RelativeLayout ad_container = null;
	/**
	 * Ad slot ids. Type 2 reads indexes 0 and 1, and type 3 reads index 2, so those types need at
	 * least three entries.
	 */
	private String[] metas = Util.getMetas();
	
	public Banner(Context context,AttributeSet attrs) {
		super(context, attrs);
		banner = Banner.this;
		
		ad_container = new RelativeLayout(context);
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		int ad_right = 0;
		LayoutParams ad_param;
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the ad is fixed at 401 dp. At density 2.0 that is 802 px, and on a 1920
			// px wide screen ad_right is (1920 - 802) / 2 = 559. This side gap is later added to
			// the close icon's margin, so the icon sits next to the ad rather than at the screen
			// edge.
			int width = (int)(((float)401)*display.density + 0.5f);
			ad_param = new LayoutParams(width,-2);
			ad_right = (display.widthPixels - width) / 2;
		}
		else
			ad_param = new LayoutParams(-1,-2);
		
		ad_param.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(ad_container,ad_param);
		
		if(App.allowcloseShow) {
			ImageView imgicon = new ImageView(context);
			imgicon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imgicon.setImageBitmap(Util.getCloseimg());
			imgicon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ad_container.getChildCount() > 0) {
						setVisibility(View.GONE);
						ad_container.removeAllViews();
					}
					// Removing first leaves one pending run, so the close wait replaces the normal
					// refresh delay instead of adding a second timer.
					handler1.removeCallbacks(runable1);
					handler1.postDelayed(runable1,App.closewaittime);
				}
			});
			
			int icowidth,icomargin;
			// The sign of closestyle picks the side, checked below, and its magnitude picks the
			// size and margin.
			int closestyle = Math.abs(App.closestyle);
			// A magnitude from 10 to 49 is the icon size in dp, and the margin shrinks as the size
			// grows, using integer division: 18 gives 16 dp, 30 gives 16 - 6 = 10 dp, and 49 gives
			// 1 dp. Any other magnitude keeps an 18 dp icon and uses the magnitude itself as the
			// margin in dp.
			if(closestyle >= 10 && closestyle <= 49) {
				icowidth = (int)(((float)closestyle)*display.density + 0.5f);
				icomargin = (int)(((float)(16 - (closestyle - 18)/2))*display.density + 0.5f);
			}
			else {
				icowidth = (int)(((float)18)*display.density + 0.5f);
				icomargin = (int)(((float)closestyle)*display.density + 0.5f);
			}
			
			LayoutParams img_param = new LayoutParams(icowidth,icowidth);
			img_param.addRule(RelativeLayout.CENTER_VERTICAL);
			if(App.closestyle >= 0) {
				img_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				img_param.rightMargin = icomargin + ad_right;
			}
			else {
				img_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				img_param.leftMargin = icomargin + ad_right;
			}
			addView(imgicon,img_param);
		}
		
		// The first ad is requested at once; the timed refresh starts only when the window gains
		// focus.
		if(Util.hasNetwork())
			showbanner();
		
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Clearing before posting keeps a single pending refresh per focus change, and losing
		// focus stops refreshing entirely.
		handler1.removeCallbacks(runable1);
		if(hasFocus)
			handler1.postDelayed(runable1,App.defaulttime);
	}
	
	/**
	 * Adds a new SDK view without removing old ones, so callers with a filled container clear it
	 * first. Types 2 and 3 cast the context to Activity, so the banner must be inflated with an
	 * Activity context for them. An unknown type adds nothing. Type 3 makes the banner visible at
	 * once, while types 1 and 2 leave visibility to the callbacks.
	 */
	public void showbanner() {
		switch (Util.getBannerType()) {
		case 1:
			AdView ad_one = new AdView(getContext());
			ad_one.setListener(Banner.this);
			ad_container.addView(ad_one);
			break;
		case 2:
			com.qq.e.ads.AdView ad_two = new com.qq.e.ads.AdView((Activity) getContext(),AdSize.BANNER,metas[0],metas[1]);
			ad_two.setAdListener(Banner.this);
			ad_container.addView(ad_two);
			ad_two.fetchAd(new AdRequest()); 	
			break;
		case 3:
			setVisibility(View.VISIBLE);
			Mvad.showBanner(ad_container, (Activity) getContext(), metas[2], false).setAdEventListener(this);
			break;
		}
	}
	
	@Override
	public void onAdClick(JSONObject arg0) {
	}
	
	@Override
	public void onAdFailed(String arg0) {
		// Collapses the banner after a failure; the next refresh run tries again.
		setVisibility(View.GONE);
	}
	
	@Override
	public void onAdReady(AdView arg0) {
		setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAdShow(JSONObject arg0) {
	}
	@Override
	public void onAdSwitch() {
	}

	@Override
	public void onVideoClickAd() {
	}

	@Override
	public void onVideoClickClose() {
	}

	@Override
	public void onVideoClickReplay() {
	} 
	
	@Override
	public void onVideoError() {
	}

	@Override
	public void onVideoFinish() {
	}

	@Override
	public void onVideoStart() {		
	}
	
	@Override
	public void onAdClicked() {
	}

	@Override
	public void onAdExposure() {
	}

	@Override
	public void onAdReceiv() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onBannerClosed() {
	}

	@Override
	public void onNoAd() {
		setVisibility(View.GONE);
	}

	@Override
	public void onAdviewClicked() {
	}

	@Override
	public void onAdviewClosed() {
	}

	@Override
	public void onAdviewDestroyed() {
	}

	@Override
	public void onAdviewDismissedLandpage() {
	}

	@Override
	public void onAdviewGotAdFail() {
		setVisibility(View.GONE);
	}

	@Override
	public void onAdviewGotAdSucceed() {
	}

	@Override
	public void onAdviewIntoLandpage() {
	}
}
