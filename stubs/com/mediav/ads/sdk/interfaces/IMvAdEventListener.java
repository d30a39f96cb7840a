// Stand-in for the Mediav SDK listener com.mediav.ads.sdk.interfaces.IMvAdEventListener (outside SDK, not available).
package com.mediav.ads.sdk.interfaces;

public interface IMvAdEventListener {
	void onAdviewGotAdSucceed();

	void onAdviewGotAdFail();

	void onAdviewIntoLandpage();

	void onAdviewDismissedLandpage();

	void onAdviewClicked();

	void onAdviewClosed();

	void onAdviewDestroyed();
}
