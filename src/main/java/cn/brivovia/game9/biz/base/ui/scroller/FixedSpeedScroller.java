/*
 * Both startScroll overloads hand the duration field to Scroller, so every scroll lasts 600 ms
 * whatever duration the caller asked for.
 */
package cn.brivovia.game9.biz.base.ui.scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the same time, so a pager turns its pages at an even pace.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * The duration is in milliseconds, the unit Scroller takes.
     */
    private int duration = 600;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override, the short overload would fall back to Scroller's default
        // duration.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
