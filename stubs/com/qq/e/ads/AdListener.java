// Stand-in for the Tencent GDT SDK listener com.qq.e.ads.AdListener (outside SDK, not available).
package com.qq.e.ads;

public interface AdListener {
	void onAdReceiv();

	void onNoAd();

	void onAdExposure();

	void onAdClicked();

	void onBannerClosed();
}
