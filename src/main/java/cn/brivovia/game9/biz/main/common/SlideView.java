/*
 * Shows a banner slideshow of image items. A ViewSwitcher, whose two item views come from
 * makeView, is stacked under a dot indicator, and the whole view is sized to a width-to-height
 * ratio of 8:3. Switches are animated by animateSwitch, which updates currentPosition from the
 * incoming view, redraws the indicator and notifies the page-change listener. The image URL array
 * is shared under dataLock, so replacing it cancels the pending loads of the old URLs first.
 * Auto-sliding works through delayed messages to a handler that holds this view.
 */
package cn.brivovia.game9.biz.main.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import cn.brivovia.game9.R;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.image.ImageLoader;

import java.util.Timer;

public class SlideView extends ViewGroup implements View.OnClickListener , ViewSwitcher.ViewFactory {
    private int headerHeight;
    
    ViewSwitcher viewSwitcher;
    
    int viewWidth;
    int viewHeight;
    
    /**
     * Indicator spacings in dp, turned into pixels in init by multiplying by the screen density.
     */
    private static int sidePaddingDp = 3;
    private static int bottomPaddingDp = 3;
    private static int dotSpacingDp = 8;
    
    int iconWidthHeight;
    Bitmap defaultBitmap;
    int defaultBgColor;

    private Context context;
    private SlideIndicatorView indicator;
    private OnPageChangeListener switchListener;
    OnTapListener imageClickListener;
    GestureDetector gestureDetector;
    
    /**
     * Data index of the shown item, taken from the incoming view at each switch.
     */
    int currentPosition = 0;
    String[] data;
	/**
	 * Guards the data array; setData, getDataCount and cancelImageLoads all lock it.
	 */
	final Object dataLock = new Object();
	private Timer autoSlideTimer;
	private final DisplayMetrics displayMetrics = new DisplayMetrics();
	Handler autoSlideHandler = new SlideViewHandler(this);

    public SlideView (Context context) {
        super(context);
        init(context);
    }
    
    public SlideView (Context context, AttributeSet attrs) {
        super (context, attrs);
        init(context);
    }
	
	private void init(Context context) {
        this.context = context;
        iconWidthHeight = getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
        defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_lg_s);
        defaultBgColor = getResources().getColor(R.color.assistant_default_img_bg_color);
		gestureDetector = new GestureDetector(context, new SlideGestureListener(this));
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	
        viewSwitcher = new ViewSwitcher(this.context);
        viewSwitcher.setFactory(this);
        viewSwitcher.setOnClickListener(this);

        indicator = new SlideIndicatorView(this, this.context);

        addView(viewSwitcher);
        addView(indicator);
        
        float density = IoUtils.getDensity(this.context);
        
		// With density 2.0 these give 6, 6 and 16 px; the cast truncates fractions.
		sidePadding = (int) (density * sidePaddingDp);
		bottomPadding = (int) (density * bottomPaddingDp);
		dotSpacing = (int) (density * dotSpacingDp);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.slide_view_height);
	}

	/**
	 * 放入数据
	 */
	public void setData(String[] data) {
		// The old URLs are cancelled before the array is replaced, because afterwards they can no
		// longer be reached here; postInvalidate lets this run off the UI thread.
		synchronized(dataLock) {
			cancelImageLoads();
			this.data = data;
			invalidateCurrentView();
		}
	}

	public void invalidateCurrentView() {
		getCurrentView().postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is fixed at 3/8 of the given width and the height spec is ignored, so 1080 px
		// wide gives 405 px tall.
		int height = width * 3 / 8;
		
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		viewWidth = r - l;
		viewHeight = b - t;
		viewSwitcher.layout(0, 0, r, b);
		
		// The indicator strip sits above the bottom edge: with sidePadding and bottomPadding both
		// 6 px and a height of 405, it spans 381 to 399.
		int indicatesViewTop = viewHeight - (sidePadding * 2 + bottomPadding * 2);
		indicator.layout(0, indicatesViewTop, r, viewHeight - bottomPadding); 
		
		// The current item is laid out to the full size of the view.
		SlideItemView view = getCurrentView();

		view.layout(0, 0, viewWidth, viewHeight);
	}

	public SlideItemView getNextView() {
		return (SlideItemView) viewSwitcher.getNextView();
	}
	
	public SlideItemView getCurrentView() {
		return (SlideItemView) viewSwitcher.getCurrentView();
	}
	
	/**
	 * ViewSwitcher calls this factory to create its two item views.
	 */
	public View makeView() {
		return new SlideItemView(this, context);
	}
	
	public void animateSwitch(boolean leftToRight, float startx, float width) {
        // The next view's dataIndex must be set before this call; slideToNext does that through
        // moveToNext first.
        currentPosition = getNextView().dataIndex;

		indicator.invalidate();
		
		float fromXDelta = 0f;
		// offset is the fraction of the width already dragged, clamped to 1; the incoming view
		// starts that far from its final place, so the animation continues from the finger.
		float offset = Math.abs(startx) / width;
		if (offset > 1) offset = 1;
		
		float outToXDelta = 0f;
		float outFromXDelta = 0f;
		if (leftToRight) {
			fromXDelta = 1 - offset;
			outToXDelta = -1;
			outFromXDelta = -offset;
		} else {
			fromXDelta = offset - 1;
			outToXDelta = 1;
			outFromXDelta = offset;
		}
		TranslateAnimation inAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromXDelta, 
				Animation.RELATIVE_TO_SELF, 0, 0, 0, 0, 0);
		
		TranslateAnimation outAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, outFromXDelta,
				Animation.RELATIVE_TO_SELF, outToXDelta, 0, 0, 0, 0);
				
		// Duration shrinks with the drag: startx 270 over width 1080 gives offset 0.25, an
		// in-animation from 0.75 to 0, an out-animation from -0.25 to -1, and 300 ms. A full-width
		// drag gives 0 ms.
		long duration = (long)(400f * (1 - offset));
		
		inAnimation.setDuration(duration);
		outAnimation.setDuration(duration);
		
		viewSwitcher.setInAnimation(inAnimation);
		viewSwitcher.setOutAnimation(outAnimation);
		
		viewSwitcher.showNext();
		
		if (switchListener != null ) {
			switchListener.onPageChanged(this, currentPosition);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	// ~~~~~~~~~~~~ 数据绑定 ~~~~~~~~~~~~~~~~~~~~
	
	// 以下属性用来确定指示器的位置
	int sidePadding;
	private int bottomPadding;
	int dotSpacing;
	
	public int getDataCount() {
		int count = 0;
		
		synchronized (dataLock) {
			count = data == null ? 0 : data.length;
		}
		
		return count;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void cancelImageLoads() {
		synchronized (dataLock) {
			// Each URL in the current array is cancelled; a null array cancels nothing.
			int count = data == null ? 0 : data.length;
			
			for (int i = 0; i < count; i++) {
				ImageLoader.cancelLoad(data[i]);
			}
		}
	}

	final void slideToNext() {
		// Nothing happens when there is no data.
		if (getDataCount() == 0) {
			return;
		}
		
		SlideItemView current = (SlideItemView) viewSwitcher.getCurrentView();
		current.moveToNext(getNextView(), current.dataIndex);
		// startx 0 means offset 0, so an automatic switch always takes the full 400 ms and moves
		// left to right.
		animateSwitch(true, 0, viewSwitcher.getWidth());
	}

	public void stopAutoSlide() {
		if (autoSlideTimer != null) {
			autoSlideTimer.cancel();
		}
		// Pending messages with what 0 are removed, so an auto-slide that is already queued will
		// not fire.
		autoSlideHandler.removeMessages(0);
	}

	public void startAutoSlide() {
		stopAutoSlide();
		// Stopping first keeps two queued messages from stacking; the first auto-slide is due 3000
		// ms later.
		autoSlideHandler.sendEmptyMessageDelayed(0, 3000);
	}
	
	public void setOnSwitchListener(
			OnPageChangeListener switchListener) {
		this.switchListener = switchListener;
	}

	@Override
	public void onClick(View v) {
		if (imageClickListener != null ) {
			imageClickListener.onTap();
		}
	}

	public OnTapListener getmOnImageClickListner() {
		return imageClickListener;
	}

	public void setmOnImageClickListner(
			OnTapListener OnImageClickListner) {
		this.imageClickListener = OnImageClickListner;
	}
}
