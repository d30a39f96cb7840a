/*
 * Lets swipes reach MyViewPager only while touchScrollEnabled is on and forceDisableTouchScroll is
 * off; either one alone blocks both interception and touch handling. The constructors install a
 * PagerPageChangeListener on the base class, and the overridden setOnPageChangeListener only keeps
 * the caller's listener in pageChangeListener, a package field the installed listener can reach.
 * setNeedObtain starts tracking whether the pager rests on page 0; while it does, the pager asks
 * its parent not to intercept its touches.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.brivovia.game9.biz.main.common.MyViewPager;

/**
 * A pager whose swiping can be turned off, for pages holding web views that scroll sideways.
 */
public class CustomViewPager extends MyViewPager {
    ViewPager.OnPageChangeListener pageChangeListener;
    /** While on, settled tells whether the pager rests on its first page. */
    boolean settleTracking;
    boolean settled = true;
    private boolean touchScrollEnabled = true;
    private boolean forceDisableTouchScroll;

    public CustomViewPager(Context context) {
        super(context);
        // super is called directly because the override below would only store the listener.
        super.setOnPageChangeListener(new PagerPageChangeListener(this));
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(new PagerPageChangeListener(this));
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Whether a swipe on the pager may change the page (the web view asks for this). */
    public void setEnableTouchScrollForViewPager(boolean enabled) {
        touchScrollEnabled = enabled;
    }

    /** While set, no swipe changes the page whatever the web view asks. */
    public void setForceDisableTouchScroll(boolean disabled) {
        forceDisableTouchScroll = disabled;
    }

    public boolean getForceDisableTouchScroll() {
        return forceDisableTouchScroll;
    }

    /** While set and resting on the first page, the pager keeps its touches from its parents. */
    public void setNeedObtain(boolean needObtain) {
        settleTracking = needObtain;
        // settled is taken from the current page at the moment of this call.
        settled = getCurrentItem() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (settleTracking && settled && getParent() != null) {
            // Runs before the disabled check, so the parent is kept off the gesture even while
            // swiping is off.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (forceDisableTouchScroll || !touchScrollEnabled) {
            // Returning false from both touch methods leaves the touches to the children, such as
            // the web view.
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (forceDisableTouchScroll || !touchScrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
