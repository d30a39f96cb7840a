/*
 * Adds a pull-down stretch effect to a scrolling panel container. When the content is scrolled to
 * the top and the finger drags downward, the first child and a separately supplied header view are
 * moved by hand with layout(), the header by half the content's offset. On release both snap back
 * with a short translate animation. The down event records the original rectangles that the move
 * and reset steps rely on, so setHeaderImgView must be called before the first touch. Scroll
 * changes go to an optional bounds listener, and attached child panels get this view as their
 * scroll parent.
 */
package cn.brivovia.game9.biz.main.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import cn.brivovia.game9.R;

public class PanelScrollViewEnhance extends PanelScrollContainer {

    private View contentView;
    /**
     * Target top for the content's return animation; nothing in this class changes it from 0.
     */
    private int contentInitialTop = 0;

    private View headerImgView;
    private ViewGroup floatingSearchView;

    /**
     * Pixel heights read from dimension resources; their difference, less 100 px, caps how far the
     * content top may be pulled down.
     */
    private int headerVisibleHeight;
    private int headerHeight;

    private Rect headerOriginRect = new Rect();     // 头部图片的初始坐标
    private Rect contentOriginRect = new Rect();    // 头部图片底下的游戏列表的初始坐标

    /**
     * Y of the point the current drag is measured from; set on down, and moved to the current
     * finger position the first time a drag reaches the top.
     */
    private float touchDownY;

    // 滑动的的方向
    private Direction scrollDirection = Direction.NONE;

    // 自动返回动画是否在运行
    boolean animating = false;

    /**
     * Current header top and bottom during a pull; when panelTop differs from the header's
     * original top, the panel counts as moved.
     */
    private int panelTop;
    private int panelBottom;

    private OnBoundsChangedListener scrollListener;
    /**
     * True until a move event at scroll 0 rebases touchDownY; set back to true once the content
     * scrolls away, so the rebase happens once each time the content arrives at the top.
     */
    private boolean atTop = true;

    public PanelScrollViewEnhance(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onContainerMeasured();
    }

    public PanelScrollViewEnhance(Context context, AttributeSet attrs) {
        super(context, attrs);
        onContainerMeasured();
    }

    public PanelScrollViewEnhance(Context context) {
        this(context, null);
        onContainerMeasured();
    }

    /**
     * Loads the header's full and visible heights in pixels; the constructors call it, so the
     * values are ready before any touch.
     */
    public void onContainerMeasured() {
        headerHeight = getResources().getDimensionPixelSize(R.dimen.home_image_header_height);
        headerVisibleHeight = getResources().getDimensionPixelSize(R.dimen.home_image_header_visible_height);
    }

    /* 父类一些回调 */

    @Override
    protected void onFinishInflate() {
        // Only the first child is moved and reset; a container with no children leaves contentView
        // null.
        if (this.getChildCount() > 0) {
            contentView = this.getChildAt(0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.scrollListener != null) {
            scrollListener.onBoundsChanged(l, t, oldl, oldt);
        }
    }

    /* 滑动逻辑 */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();

                // The original rectangles are captured once, on the first down event after layout;
                // later down events keep them and only refresh the header's current position and
                // the content's bottom.
                if (headerOriginRect.isEmpty()) {
                    headerOriginRect.set(headerImgView.getLeft(), headerImgView.getTop(), headerImgView.getRight(),
                            headerImgView.getBottom());
                    panelTop = headerOriginRect.top;
                    panelBottom = headerOriginRect.bottom;

                } else {
                    panelTop = headerImgView.getTop();
                    panelBottom = headerImgView.getBottom();
                }

                if (contentOriginRect.isEmpty()) {
                    contentOriginRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                            contentView.getBottom());
                } else {
                    contentOriginRect.bottom = contentView.getBottom();
                }

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, a pulled panel is animated back; if it never moved,
                // nothing is reset.
                if (isPanelMoved()) {
                    clearAdItems();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (atTop && getScrollY() == 0 && !isPanelMoved()) {
                    touchDownY = ev.getY();
                    atTop = false;
                } else if (!atTop && getScrollY() > 0) {
                    atTop = true;
                }

                // Example: touchDownY 200 and finger at 300 gives deltaY 100, a downward drag; a
                // zero delta goes straight to the parent without changing the direction.
                float deltaY = ev.getY() - touchDownY;

                if (deltaY < 0) {
                    scrollDirection = Direction.UP;
                } else if (deltaY > 0) {
                    scrollDirection = Direction.DOWN;
                } else {
                    return super.onTouchEvent(ev);
                }

                // Stretching applies only at scroll 0 while pulling down; upward drags and drags
                // with the content scrolled are left to normal scrolling. With deltaY 100 the
                // content moves 60 px and the header 30 px.
                if (getScrollY() == 0 && scrollDirection == Direction.DOWN) {

                    float productDeltaY = deltaY * 0.6f;

                    int nextTop = (int) (contentOriginRect.top + productDeltaY);
                    {

                        // Once nextTop passes the limit, the views stay where they were last
                        // placed rather than following the finger.
                        if (nextTop <= headerHeight - headerVisibleHeight - 100) {

                            panelTop = (int) (headerOriginRect.top + productDeltaY * 0.5f);
                            panelBottom = (int) (headerOriginRect.bottom + productDeltaY * 0.5f);

                            contentView.layout(contentOriginRect.left, nextTop, contentOriginRect.right,
                                    (int) (contentOriginRect.bottom + productDeltaY));

                            headerImgView.layout(headerOriginRect.left, panelTop, headerOriginRect.right, panelBottom);
                        }
                    }

                }
                break;

        }

        return super.onTouchEvent(ev);
    }

    private void clearAdItems() {
        // A reset started while an earlier one runs first clears the running animations.
        if (animating) {
            headerImgView.clearAnimation();
            contentView.clearAnimation();
        }

        // The header animation starts offset by the distance the header was pulled (for example 30
        // px) and runs to 0. Because both views are laid back at their original rectangles just
        // before the animations start, they appear to slide up into place over 300 ms.
        TranslateAnimation headerAnimation = new TranslateAnimation(0, 0, Math.abs(headerOriginRect.top - panelTop), 0);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        headerAnimation.setInterpolator(interpolator);
        headerAnimation.setDuration(300);

        // getTop() is read here, before the relayout below, so the animation starts from the
        // pulled position.
        TranslateAnimation dataGridAnimation = new TranslateAnimation(0, 0, contentView.getTop(), contentInitialTop);
        dataGridAnimation.setDuration(300);

        dataGridAnimation.setInterpolator(interpolator);

        dataGridAnimation.setAnimationListener(new ResetAnimationListener(this));

        this.animating = true;

        this.headerImgView.layout(headerOriginRect.left, headerOriginRect.top, headerOriginRect.right
                , headerOriginRect.bottom);

        this.contentView.layout(contentOriginRect.left, contentOriginRect.top, contentOriginRect.right
                , contentOriginRect.bottom);

        headerImgView.startAnimation(headerAnimation);
        contentView.startAnimation(dataGridAnimation);
    }

    private boolean isPanelMoved() {
        // False until the origin rectangle has been captured, so a release before any down event
        // never triggers a reset.
        return !headerOriginRect.isEmpty() && panelTop != headerOriginRect.top;
    }

    /**
     * 设置滚动界面滚动时的回调接口
     */
    public void setOnPanelScrollViewListener(OnBoundsChangedListener l) {
        this.scrollListener = l;
    }

    @Override
    protected void onAttachedToWindow() {
        // Every child of the container view is cast to ViewPanel, so the container must hold only
        // ViewPanel children. Only panels whose load state is 0 get this view as their scroll
        // parent, and this runs before the superclass attach.
        int childCount = this.getContainerView().getChildCount();

        for (int i = 0; i < childCount; i++) {
            ViewPanel viewPanel = (ViewPanel) this.getContainerView().getChildAt(i);

            if (viewPanel.getDataLoadState() == 0) {
                viewPanel.setScrollViewParent(this);
            }
        }

        super.onAttachedToWindow();
    }

    public ViewGroup getFloatingSearchView() {
        return floatingSearchView;
    }

    public void setFloatingSearchView(ViewGroup searchView) {
        this.floatingSearchView = searchView;
    }

    public void setHeaderImgView(View headerImgView) {
        this.headerImgView = headerImgView;
    }
}
