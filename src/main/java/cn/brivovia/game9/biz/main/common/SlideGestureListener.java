/*
 * Forwards each GestureDetector callback to whichever view the SlideView's viewSwitcher currently
 * shows. It casts that view to SlideItemView, so any other child type throws ClassCastException.
 * Down, scroll, fling and single-tap-up become onTouchDown, onDragged, onFlung and onTap.
 */
package cn.brivovia.game9.biz.main.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final SlideView slideView;
	
	SlideGestureListener(SlideView slideView){
		super();
		this.slideView = slideView;
	}
	
	/**
	 * Each override returns true to report the gesture as consumed, whatever the item view did
	 * with it.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		((SlideItemView) slideView.viewSwitcher.getCurrentView()).onFlung(e1, e2, velocityX, velocityY);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		((SlideItemView) slideView.viewSwitcher.getCurrentView()).onDragged(e1, e2, distanceX, distanceY);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		((SlideItemView) slideView.viewSwitcher.getCurrentView()).onTouchDown(e);
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		((SlideItemView) slideView.viewSwitcher.getCurrentView()).onTap(e);
		return true;
	}
	
}
