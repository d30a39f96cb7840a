/*
 * Keeps a draggable button in a system overlay window. The constructor sets the window parameters,
 * places the window through updateLayout, adds the inflated layout to the WindowManager, and logs
 * a show stat. It then measures the root so that the touch listener can use the button's size.
 * FloatingTouchListener and FloatingClickListener read and write this object's package fields
 * (layoutParams, downX/downY, landscape, clickable, pkgName) directly. remove takes the window
 * down and clears rootView.
 */
package cn.brivovia.game9.biz.assistant;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.util.IoUtils;

public class FloatingAssistantView {
	WindowManager windowManager;
	LinearLayout rootView;
	Button floatButton;

	WindowManager.LayoutParams layoutParams;

	int downX;
	int downY;

	boolean landscape;
	/**
	 * Read by FloatingClickListener; the detail screen opens only while this is true.
	 */
	boolean clickable = true;

	BrivoViaClientApplication app;

	String pkgName;

	public FloatingAssistantView(Context context, String pkgName) {
		app = BrivoViaClientApplication.getInstance();

		layoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// TYPE_PHONE (from API 26 TYPE_APPLICATION_OVERLAY) lets the window sit above other apps,
		// and FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
		layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		// Runs before rootView is inflated, so at this point it only sets pkgName, landscape, x
		// and y, and skips updateViewLayout.
		updateLayout(pkgName);

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.assistant_layout, null);

		windowManager.addView(rootView, layoutParams);

		// Uses this.pkgName, which updateLayout has just set.
		StatManager.getInstance().addStat("btn_showstrategyassistant`yxjm`" + this.pkgName + "`");

		floatButton = (Button) rootView.findViewById(R.id.float_id);
		// Measuring with UNSPECIFIED specs gives the button a measured size before any layout
		// pass; the touch listener centres the button on the finger using that size.
		rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Seeds the press origin with the window's starting position.
		downX = layoutParams.x;
		downY = layoutParams.y;

		floatButton.setOnTouchListener(new FloatingTouchListener(this));
		floatButton.setOnClickListener(new FloatingClickListener(this, context));
	}

	public void updateLayout(String pkgName) {
		this.pkgName = pkgName;
		// Recorded so the touch listener saves the dragged position under the key set that matches
		// this orientation.
		landscape = IoUtils.isLandscape(windowManager);

		int maxX;
		Display display;

		display = windowManager.getDefaultDisplay();
		// With no saved landscape position, x defaults to the display width and y centres the icon
		// vertically; for example, a 1080 px tall display with a 120 px icon gives y = 540 - 60 =
		// 480.
		if (landscape) {
			maxX = display.getWidth();
			int centerY = display.getHeight() / 2
					- app.getResources().getDimensionPixelOffset(R.dimen.assistant_icon_height_width) / 2;
			layoutParams.x = app.getPrefs().getInt("pref_last_assistant_landspace_x", maxX);
			layoutParams.y = app.getPrefs().getInt("pref_last_assistant_landspace_y", centerY);
		} else {
			// With no saved portrait position, x defaults to the display height and y defaults to
			// half the width minus half the icon size.
			maxX = display.getHeight();
			int centerX = display.getWidth() / 2
					- app.getResources().getDimensionPixelOffset(R.dimen.assistant_icon_height_width) / 2;
			layoutParams.x = app.getPrefs().getInt("pref_last_assistant_protrait_x", maxX);
			layoutParams.y = app.getPrefs().getInt("pref_last_assistant_protrait_y", centerX);
		}

		// Only a window that is already added is moved; calls made before creation or after remove
		// just update the fields.
		if (rootView != null) {
			windowManager.updateViewLayout(rootView, layoutParams);
		}
	}

	/**
	 * getParent() is non-null only while the view is attached, and rootView is cleared afterwards,
	 * so repeat calls do nothing.
	 */
	public void remove() {
		if (rootView != null && rootView.getParent() != null) {
			windowManager.removeView(rootView);
			rootView = null;
		}
	}
}
