/*
 * Acts only when the animation ends, setting the scroll view's animating field to false. Start and
 * repeat do nothing, so the field keeps its value through the whole run, repeats included.
 */
package cn.brivovia.game9.biz.main.common;

import android.view.animation.Animation;

/**
 * Marks the pull-down spring-back of a PanelScrollViewEnhance as finished.
 */
class ResetAnimationListener implements Animation.AnimationListener {
    final PanelScrollViewEnhance scrollView;

    ResetAnimationListener(PanelScrollViewEnhance scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        scrollView.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
