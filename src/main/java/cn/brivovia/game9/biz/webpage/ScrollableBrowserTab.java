/*
 * Browser tab that keeps the owning fragment's drawer in step with its scroll position. Each
 * scroll change goes through applyTouchMode, which lets the drawer intercept touches only while
 * the page is near the top. Flings are reported to the drawer through FlingListener. loadPage
 * loads a URL at most once until setScrollLocked(false) clears the lock.
 */
package cn.brivovia.game9.biz.webpage;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.brivovia.game9.biz.base.browser.BrowserTab;

/**
 * 按滚动位置切换宿主抽屉触摸模式的浏览器标签页
 *
 */
class ScrollableBrowserTab extends BrowserTab {
    final  GameDetailFragment owner;
    /**
     * Offset last passed to applyTouchMode; reapplyTouchMode uses it again.
     */
    private int scrollOffset = 0;
    private boolean scrollLocked = false;
    private GestureDetector.SimpleOnGestureListener gestureListener = new FlingListener(this);

    public ScrollableBrowserTab(GameDetailFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    /**
     * Field initializers run after super(context), so getContext() is ready here, and
     * gestureListener, declared earlier, is already set.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);


    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    public void loadPage(String url) {
        // 避免重复加载
        if (scrollLocked == false) {
            scrollLocked = true;
            super.loadResolvedUrl(url);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Every event goes to the gesture detector first, so flings are seen even when the page
        // consumes the touch.
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            // 向下滚动1像素后还原
            try {
                int offset = getScrollY();
                // Moving one pixel down and back calls onScrollChanged twice, which reapplies the
                // drawer mode for the current offset on each touch down.
                scrollTo(getScrollX(), getScrollY() + 1);
                scrollTo(getScrollX(), offset);
                if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                    applyTouchMode(getScrollY());
                }
            } catch (Exception ignored) {
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        applyTouchMode(t);
    }

    /**
     * 按上次的滚动位置重新应用拦截策略
     */
    public void reapplyTouchMode() {
        applyTouchMode(scrollOffset);
    }

    private void applyTouchMode(int offset) {
        scrollOffset = offset;
        // Above 5 px the drawer gets touch mode 0 and may not intercept; at 0 to 5 px it gets mode
        // 2 and may intercept. For example, offset 3 lets the drawer take the gesture.
        if (offset > 5) {
            owner.drawer.setTouchMode(0);
            owner.drawer.setAllowIntercept(false);
        } else {
            owner.drawer.setTouchMode(2);
            owner.drawer.setAllowIntercept(true);
        }
    }
}
