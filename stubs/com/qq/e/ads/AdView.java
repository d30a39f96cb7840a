// Stand-in for the Tencent GDT SDK banner view com.qq.e.ads.AdView (outside SDK, not available).
// It shows nothing and answers every fetch with "no ad".
package com.qq.e.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String appId, String positionId) {
		super(activity);
		setVisibility(GONE);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void fetchAd(AdRequest request) {
		// Answers at once, inside fetchAd, where the GDT SDK answers only after its ad request.
		if (listener != null)
			listener.onNoAd();
	}
}
