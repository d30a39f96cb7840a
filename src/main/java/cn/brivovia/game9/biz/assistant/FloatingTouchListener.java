/*
 * Drags the floating window with the finger and snaps it to a side edge on release. Every event
 * except UP centres the button under the finger, and DOWN also records the press origin. On UP,
 * movement of more than 5 px on either axis counts as a drag: x snaps to an edge, the position is
 * saved for the current orientation, and true consumes the event. Otherwise false lets the tap
 * reach the click listener.
 */
package cn.brivovia.game9.biz.assistant;

import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

class FloatingTouchListener implements View.OnTouchListener {
	final FloatingAssistantView owner;

	FloatingTouchListener(FloatingAssistantView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 判断用户是想点击还是想拖动
			if (Math.abs(rawX - owner.downX) > 5 || Math.abs(rawY - owner.downY) > 5) {
				// 是拖动
				Display display = owner.windowManager.getDefaultDisplay();
				// For example, on a 1080 px wide display a release at x = 700 is past 540, so x
				// becomes 1080 minus half the button width, which leaves half the button past the
				// right edge; a release left of centre sets x to 0.
				if (rawX >= (display.getWidth() / 2)) {
					owner.layoutParams.x = display.getWidth() - owner.floatButton.getMeasuredWidth() / 2;
				} else {
					owner.layoutParams.x = 0;
				}
				owner.windowManager.updateViewLayout(owner.rootView, owner.layoutParams);

				if (owner.landscape) {
					owner.app.getPrefs().edit().putInt("pref_last_assistant_landspace_x", owner.layoutParams.x)
							.commit();
					owner.app.getPrefs().edit().putInt("pref_last_assistant_landspace_y", owner.layoutParams.y)
							.commit();
				} else {
					owner.app.getPrefs().edit().putInt("pref_last_assistant_protrait_x", owner.layoutParams.x)
							.commit();
					owner.app.getPrefs().edit().putInt("pref_last_assistant_protrait_y", owner.layoutParams.y)
							.commit();
				}
				return true;
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				owner.downX = rawX;
				owner.downY = rawY;
			}

			// Subtracting half the measured size puts the button's centre under the finger.
			owner.layoutParams.x = rawX - owner.floatButton.getMeasuredWidth() / 2;
			owner.layoutParams.y = (rawY - owner.floatButton.getMeasuredHeight() / 2);
			// rootView is null after remove(), so late move events do not touch a removed window.
			if (owner.rootView != null) {
				owner.windowManager.updateViewLayout(owner.rootView, owner.layoutParams);
			}
		}
		return false;
	}
}
