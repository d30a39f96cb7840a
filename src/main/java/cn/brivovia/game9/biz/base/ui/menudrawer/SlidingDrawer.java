/*
 * Keeps the visible menu height in offset, between 0 and the measured menu height, and lays both
 * children out from it: the content starts at offset, and with the scroll style the menu is
 * shifted up so only its bottom offset pixels show. onInterceptTouchEvent claims a vertical drag
 * past the touch slop only if it can move the menu, and onTouchEvent then moves offset by the
 * finger's travel. A release, openMenu, closeMenu or setVelocityY ends in moveTo, which either
 * animates through the Scroller and computeScroll or jumps at once. settle turns the final offset
 * into STATE_OPEN or STATE_CLOSED, and the listener hears every offset and state change.
 */
package cn.brivovia.game9.biz.base.ui.menudrawer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Scroller;

/**
 * A vertical drawer: its first child (the menu, a page header) sits above its second child (the
 * content). Dragging the content up folds the menu away (closed); dragging down while the web view
 * of the content is at its top unfolds it again (open).
 */
public class SlidingDrawer extends ViewGroup {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPEN = 8;
    public static final int TOUCH_MODE_NONE = 0;
    /**
     * Any mode other than TOUCH_MODE_NONE lets drags move the drawer; the full-screen value is
     * never tested for itself.
     */
    public static final int TOUCH_MODE_FULLSCREEN = 2;
    /**
     * Threshold for setVelocityY, in the caller's velocity units; a value of exactly 1000 does
     * nothing.
     */
    private static final int FLING_VELOCITY = 1000;

    private int touchMode = TOUCH_MODE_FULLSCREEN;
    private boolean allowIntercept = true;
    private boolean allowDispatchToWebView;
    private DrawerMoveStyle moveStyle = DrawerMoveStyle.scroll;
    private OnDrawerStateChangeListener listener;
    private WebView childWebView;
    private ViewPager childViewPager;
    /**
     * Starts open, matching offset being set to the full menu height at the first measure.
     */
    private int state = STATE_OPEN;
    /** Visible height of the menu: its full height when open, 0 when closed. */
    private int offset = -1;
    private int menuHeight;
    private final int touchSlop;
    private final Scroller scroller;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setAllowIntercept(boolean allow) {
        allowIntercept = allow;
    }

    /** Lets the drag that folds the menu away go on into the web view. */
    public void setAllowDispatchToWebView(boolean allow) {
        allowDispatchToWebView = allow;
    }

    public void setDrawerMoveStyle(DrawerMoveStyle style) {
        moveStyle = style;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        this.listener = listener;
    }

    public void setChildWebView(WebView webView) {
        childWebView = webView;
    }

    public void setChildViewPager(ViewPager viewPager) {
        childViewPager = viewPager;
    }

    public int getDrawerState() {
        return state;
    }

    /** A fling of the content: downwards with the web view at its top opens, upwards closes. */
    public void setVelocityY(float velocityY) {
        if (velocityY > FLING_VELOCITY && webViewAtTop()) {
            openMenu(true);
        } else if (velocityY < -FLING_VELOCITY) {
            closeMenu(true);
        }
    }

    public void openMenu(boolean animate) {
        moveTo(menuHeight, animate);
    }

    public void closeMenu(boolean animate) {
        moveTo(0, animate);
    }

    /** Measures the menu again, after its content changed. */
    public void refreshMenuSize() {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View menu = getMenu();
        if (menu != null) {
            // AT_MOST lets the menu wrap its content, up to the drawer's height.
            menu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            // offset below 0 means never measured. A fully open drawer stays fully open when the
            // menu height changes, while a partly open one keeps its offset, cut to the new
            // height. Open at 120 with the menu growing to 160 gives 160; at 50 it stays 50.
            boolean wasOpen = offset < 0 || offset == menuHeight;
            menuHeight = menu.getMeasuredHeight();
            offset = wasOpen ? menuHeight : Math.min(offset, menuHeight);
        }
        View content = getContent();
        if (content != null) {
            // The content is as tall as the drawer itself, so while the menu shows, part of the
            // content lies below the drawer's bottom.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Without a menu, offset stays -1; it counts as 0 here.
        int visible = Math.max(offset, 0);
        View menu = getMenu();
        if (menu != null) {
            // With menu height 120 and offset 30, the menu spans -90 to 30, so only its bottom 30
            // pixels show above the content.
            int top = moveStyle == DrawerMoveStyle.scroll ? visible - menuHeight : 0;
            menu.layout(0, top, width, top + menuHeight);
        }
        View content = getContent();
        if (content != null) {
            content.layout(0, visible, width, visible + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pager caught between two pages keeps the gesture; its scroll is then not a multiple of
        // its width, for example 540 scrolled on a 1080 wide pager.
        if (touchMode == TOUCH_MODE_NONE || !allowIntercept || pagerMidSwipe()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                // A down stops a running animation, so the finger takes over from the current
                // offset.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                float dy = ev.getY() - lastY;
                // The drag must be mostly vertical and longer than the touch slop, so sideways
                // swipes stay with the pager or web view.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean up = dy < 0;
                    // Up is claimed only while some menu shows; down only while the menu is not
                    // fully open and the web view is at its top. Otherwise the page itself
                    // scrolls.
                    if ((up && offset > 0) || (!up && offset < menuHeight && webViewAtTop())) {
                        dragging = true;
                        // Resets the reference point, so the menu moves from here without jumping
                        // by the slop distance.
                        lastY = ev.getY();
                        setState(STATE_DRAGGING);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Returning false when touches may not move the drawer leaves the down to the
                // parent.
                return touchMode != TOUCH_MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                // Moves offset by the finger's travel, clamped to 0 through menuHeight: offset
                // 100, last y 400 and new y 370 give 70.
                int next = Math.max(0, Math.min(menuHeight, offset + (int) (ev.getY() - lastY)));
                lastY = ev.getY();
                setOffset(next);
                // Once the menu is fully folded during the drag, a copy of this move turned into a
                // down is dispatched through this view with dragging cleared. The intercept check
                // then starts over and the children can take the gesture from this point.
                if (next == 0 && allowDispatchToWebView && childWebView != null) {
                    dragging = false;
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    dispatchTouchEvent(down);
                    // The copy came from obtain, so it is recycled here.
                    down.recycle();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Snaps to the nearer end: with menu height 120, offset 60 or more opens and 59
                // closes.
                moveTo(offset * 2 >= menuHeight ? menuHeight : 0, true);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animation frame moves offset through setOffset, which requests layout and tells
            // the listener.
            setOffset(scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished()) {
                // The state changes only after the animation ends, so the listener sees OPEN or
                // CLOSED once the offset has arrived.
                settle();
            }
        }
    }

    private void moveTo(int target, boolean animate) {
        scroller.forceFinished(true);
        // A target equal to the current offset skips the animation but still runs settle, so a
        // drag that stopped at an end does not stay in STATE_DRAGGING.
        if (animate && target != offset) {
            // Runs for 300 ms; x stays 0, since only the y offset is animated.
            scroller.startScroll(0, offset, 0, target - offset, 300);
            postInvalidate();
        } else {
            setOffset(target);
            settle();
        }
    }

    private void settle() {
        // Offsets between the two ends set no state.
        if (offset <= 0) {
            setState(STATE_CLOSED);
        } else if (offset >= menuHeight) {
            setState(STATE_OPEN);
        }
    }

    private void setOffset(int value) {
        // Equal values are dropped, so the listener never hears a slide that moved nothing.
        if (value == offset) {
            return;
        }
        offset = value;
        requestLayout();
        if (listener != null) {
            listener.onDrawerSlide(menuHeight == 0 ? 0f : (float) offset / menuHeight, offset);
        }
    }

    private void setState(int newState) {
        if (newState != state) {
            int old = state;
            state = newState;
            if (listener != null) {
                listener.onDrawerStateChange(old, newState);
            }
        }
    }

    private boolean pagerMidSwipe() {
        return childViewPager != null && childViewPager.getWidth() > 0
                && childViewPager.getScrollX() % childViewPager.getWidth() != 0;
    }

    private boolean webViewAtTop() {
        // Without a web view the content counts as at its top, so a downward drag can always open
        // the menu.
        return childWebView == null || childWebView.getScrollY() <= 0;
    }

    private View getMenu() {
        // Children beyond the second are neither measured nor laid out.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
}
