/*
 * onDrawerSlide receives offset divided by the menu height (0 when that height is 0) and the
 * offset in pixels; state changes carry the STATE_* values.
 */
package cn.brivovia.game9.biz.base.ui.menudrawer;

/**
 * Told when a SlidingDrawer changes state (SlidingDrawer.STATE_*) and while it slides.
 */
public interface OnDrawerStateChangeListener {
    void onDrawerStateChange(int oldState, int newState);

    void onDrawerSlide(float openRatio, int offsetPixels);
}
