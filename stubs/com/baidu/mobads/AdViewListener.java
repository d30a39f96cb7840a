// Stand-in for the Baidu Mobads SDK listener com.baidu.mobads.AdViewListener (outside SDK, not available).
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
	void onAdReady(AdView adView);

	void onAdShow(JSONObject info);

	void onAdClick(JSONObject info);

	void onAdFailed(String reason);

	void onAdSwitch();

	void onVideoStart();

	void onVideoFinish();

	void onVideoError();

	void onVideoClickAd();

	void onVideoClickClose();

	void onVideoClickReplay();
}
