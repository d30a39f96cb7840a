/*
 * Draws one slideshow page and turns touch gestures into page switches. drawPage loads the URL at
 * data[dataIndex] through ImageLoader, or paints a default colour and centred icon. onTouchEvent
 * feeds the SlideView's GestureDetector, which calls back onTouchDown, onDragged, onFlung and
 * onTap. During a horizontal drag, onDraw also paints the SlideView's next view beside this page,
 * shifted by dragOffset. A release past 50 px starts slideView.animateSwitch; a shorter drag snaps
 * back.
 */
package cn.brivovia.game9.biz.main.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import cn.brivovia.game9.biz.base.ui.RefCountedBitmapDrawable;
import cn.brivovia.game9.module.image.ImageCallback;
import cn.brivovia.game9.module.image.ImageLoader;
import cn.brivovia.game9.module.log.Logger;

class SlideItemView extends View implements ImageCallback{
	
	
	final SlideView slideView;
	
	public SlideItemView(SlideView slideView, Context context) {
		super(context);
		this.slideView = slideView;
	}
	
	private int width;
	private int height;
		
	/**
	 * Index into slideView.data. moveToPrevious and moveToNext set it on the neighbour view, not
	 * on this one.
	 */
	int dataIndex = 0;
	
	private boolean pendingRedraw = false;	
	
	/**
	 * 0 means idle, 1 a finger is down, 0x40 a horizontal drag and 32 a vertical scroll; vertical
	 * scrolls are ignored until the next down.
	 */
	private int touchState = 0;
	
	/**
	 * Set by onFlung so that the following ACTION_UP does not switch or snap back a second time.
	 */
	private boolean released;
	
	/**
	 * 1 or -1 for the last drag side, and 0 at drag start, so the neighbour is only re-prepared
	 * when the direction flips.
	 */
	private int lastDirection;
	
	/**
	 * Down x minus current x, so the value is positive when the finger moves left.
	 */
	private int dragOffset;
	
	/**
	 * Wraps around: with 5 items, index 0 (or any negative index) gives 4. With no data the view
	 * is left unchanged.
	 */
	private synchronized void moveToPrevious(SlideItemView view, int dataIndex){
		int dataCount = slideView.getDataCount();
		if(dataCount == 0){
			return;
		}
		if(dataIndex <= 0){
			view.dataIndex = dataCount - 1;
		}else{
			view.dataIndex = dataIndex - 1;
		}
	}

	synchronized void moveToNext(SlideItemView view, int dataIndex){
		int dataCount = slideView.getDataCount();
		if(dataCount == 0){
			return;
		}
		dataCount --;
		// After the decrement this is the last index, so with 5 items index 4 or above wraps to 0.
		if(dataIndex >= dataCount){
			view.dataIndex = 0;
		}else{
			view.dataIndex = dataIndex + 1;
		}
	}
	
	/**
	 * 设置相邻视图的数据
	 */
	private boolean switchToNeighbor(int direction){
		SlideItemView nextView = slideView.getNextView();
		SlideItemView currentView = slideView.getCurrentView();
		boolean gotoNext = false;
		// A positive direction means the finger moved right, so the previous item is loaded and
		// false is returned. Zero or negative loads the next item.
		if(direction > 0){
			moveToPrevious(nextView, currentView.dataIndex);
			gotoNext = false;
		}else{
			moveToNext(nextView, currentView.dataIndex);
			gotoNext = true;
		}
		// Lays out the neighbour to fill the slide area so it can be drawn offscreen beside this
		// page.
		nextView.layout(nextView.getLeft(), nextView.getTop(), slideView.viewWidth, slideView.viewHeight);
		return gotoNext;
	}
	
	
	private void drawPage(Canvas canvas){
		// count and the element read are taken inside one section locked on slideView.dataLock.
		synchronized (slideView.dataLock) {
			int count = slideView.data == null ? 0 : slideView.data.length;
			boolean defaultBackground = true;
			RefCountedBitmapDrawable drawable;
			//存在数据
			if(count > 0 && dataIndex < count){
				String url = slideView.data[dataIndex];
				// When load returns null, the default is drawn. The onImageLoaded callback then
				// triggers a later redraw that tries again.
				drawable = ImageLoader.load(url, this, width, height, 0.0f);
				// 下载成功
				if (drawable != null) {
					Bitmap bitmap = drawable.getBitmap();
				
					// Stretches the whole bitmap to width by height; aspect ratio is not kept.
					Rect srcRect = new Rect(0, 0, bitmap.getWidth() , bitmap.getHeight());
				    Rect dstRect = new Rect(0, 0, width, height);
				    if(!bitmap.isRecycled()){
				    	canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				    }
				    defaultBackground = false;
				}
			}
			// 下载失败或没有数据
			if (defaultBackground) {
				canvas.drawColor(slideView.defaultBgColor);
				// Centres the icon; width 720 and an icon of 96 give left = 360 - 48 = 312.
				int left = (width >> 1) - (slideView.iconWidthHeight >> 1);
				int top = (height >> 1) - (slideView.iconWidthHeight >> 1);
				canvas.drawBitmap(slideView.defaultBitmap, left, top, null);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if ((touchState & 0x40) != 0) {
			canvas.save();
			// With width 720 and dragOffset 200, the neighbour is drawn at x 520 on the right
			// while this page shifts to -200.
			if (dragOffset > 0) {
				canvas.translate(width - dragOffset, 0);
			} else {
				// With dragOffset -200, the translation is -(720 - 200) = -520, which puts the
				// neighbour on the left.
				canvas.translate(-(width + dragOffset), 0);
			}
			SlideItemView nextView = slideView.getNextView();

			//为避免递归，这里使用一个不会运行到切换分支的临时值
			nextView.touchState = 0;
			nextView.draw(canvas);
			canvas.restore();
			
			canvas.save();
			// Shifts this page by the same drag so that both pages move together.
			canvas.translate(-dragOffset, 0);
		}
		drawPage(canvas);
		if ((touchState & 0x40) != 0) {
			canvas.restore();
		}
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stored sizes are used by drawPage and passed to animateSwitch as the switch distance.
		this.width = w;
		this.height = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void onDragged(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		try {
			// Deltas run from the down point to the current point, truncated to whole pixels.
			int x_delta = ((int) e1.getX()) - ((int) e2.getX());
			int y_delta = ((int) e1.getY()) - ((int) e2.getY());
			if (touchState == 1) {
				lastDirection = 0;
				// The axis is fixed on the first scroll. For example, x 30 and y 10 start a
				// horizontal drag, while x 30 and y 20 mark a vertical scroll.
				if (Math.abs(x_delta) > 2 * Math.abs(y_delta)) {
					touchState = 0x40;
					dragOffset = x_delta;
					// Prepares the neighbour on the side being revealed.
					switchToNeighbor(-dragOffset);
				} else {
					touchState = 32;
				}
			} else if ((touchState & 0x40) != 0) {
				dragOffset = x_delta;
				if (dragOffset != 0) {
					int dragDirection;
					if (x_delta > 0) {
						dragDirection = 1;
					} else {
						dragDirection = -1;
					}

					// Loads the other neighbour only when the drag crosses back over the start
					// point, not on every move.
					if (dragDirection != lastDirection) {
						switchToNeighbor(-x_delta);
						lastDirection = dragDirection;
					}
				}
			}
			pendingRedraw = true;
			invalidate();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void onFlung(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		try {
			// Any fling ends the drag, even after a vertical scroll, and a fling wider than 50 px
			// still switches pages.
			touchState = 0;
			released = true;
			int x_delta = ((int) e2.getX()) - ((int) e1.getX());
			// x_delta here is e2 minus e1, the opposite sign of dragOffset, so a rightward fling
			// goes to the previous item.
			if (Math.abs(x_delta) > 50) {
				boolean gotoNext = switchToNeighbor(x_delta);
				slideView.animateSwitch(gotoNext, dragOffset, width);
				dragOffset = 0;
			} else {
				invalidate();
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public void onTouchDown(MotionEvent e){
		released = false;
		dragOffset = 0;
		touchState = 1;
	}
	
	public void onTap(MotionEvent e) {
		if (slideView.imageClickListener != null) {
			slideView.imageClickListener.onTap();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
	
		// getAction is not masked, so pointer-index variants fall to the default branch.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Auto-slide stays paused while a finger is down and restarts on release.
				slideView.stopAutoSlide();
				slideView.gestureDetector.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_UP:
				slideView.startAutoSlide();
				slideView.gestureDetector.onTouchEvent(ev);
				//ACTION_UP may continue after onFlung
				if (!released) {
					if ((touchState & 0x40) != 0) {
						touchState = 0;
						// A dragOffset of 80 goes to the next item and -80 to the previous one;
						// from -50 to 50 the page snaps back.
						if (Math.abs(dragOffset) > 50) {
							boolean gotoNext = dragOffset > 0;
							slideView.animateSwitch(gotoNext, dragOffset, width);
						} else {
							invalidate();
							dragOffset = 0;
							
							//restore current view content
							if (pendingRedraw) {
								pendingRedraw = false;
								invalidate();
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				slideView.gestureDetector.onTouchEvent(ev);
				break;
			default:
				if (slideView.gestureDetector.onTouchEvent(ev)) {
					result = true;
				} else {
					result = super.onTouchEvent(ev);
				}
		}

		return result;
	}
	
	@Override
	public void onImageFailed(String url, Drawable drawable) {
		
	}

	@Override
	public void onImageLoaded(String url, Drawable background) {
		// postInvalidate may be called from any thread; the redraw runs drawPage again, which now
		// finds the image.
		postInvalidate();
	}
	
}
