// Stand-in for the Mediav SDK entry point com.mediav.ads.sdk.adcore.Mvad (outside SDK, not available).
// Its banner adds nothing to the container and tells its listener that no ad came.
package com.mediav.ads.sdk.adcore;

import android.app.Activity;
import android.view.ViewGroup;

import com.mediav.ads.sdk.interfaces.IMvAdEventListener;

public class Mvad {
	public static BannerAd showBanner(ViewGroup container, Activity activity, String adSpaceId, boolean test) {
		return new BannerAd();
	}

	public static class BannerAd {
		public void setAdEventListener(IMvAdEventListener listener) {
			// The failure comes at once, inside this call, where the Mediav SDK answers only after
			// its ad request.
			if (listener != null)
				listener.onAdviewGotAdFail();
		}
	}
}
