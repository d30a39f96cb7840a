// Stand-in for the Baidu Mobads SDK banner view com.baidu.mobads.AdView (outside SDK, not available).
// It shows nothing and tells its listener that no ad came.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setListener(AdViewListener listener) {
		// The failure is reported at once, inside setListener, where the Baidu SDK answers only
		// after its ad request.
		if (listener != null)
			listener.onAdFailed("no ad");
	}
}
