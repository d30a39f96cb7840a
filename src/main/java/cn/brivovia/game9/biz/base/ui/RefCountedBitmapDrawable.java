/*
 * A BitmapDrawable that recycles its bitmap once both its cache count and its display count have
 * fallen to zero or below. For example, setCached(true) then setDisplayed(true) gives counts 1 and
 * 1. setDisplayed(false) leaves 1 and 0, so the bitmap is kept. setCached(false) then brings both
 * to 0, and the bitmap is recycled. A new instance starts at 0 and 0 but is not recycled until a
 * setter runs.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import cn.brivovia.game9.module.log.Logger;

/**
 * 带引用计数的Bitmap封装
 * </p>
 * 当使用set方法时Bitmap引用计数加1，不再使用时传入false表明引用计数减1<br>
 * 当引用计数为0时Bitmap将会被recycle
 */
public class RefCountedBitmapDrawable extends BitmapDrawable {

	private int cacheRefCount;
	private int displayRefCount;

	public RefCountedBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
		cacheRefCount = 0;
		displayRefCount = 0;
	}

	/**
	 * 当该Drawable显示到某个控件上时调用此方法
	 * @param isDisplayed
	 * 置true则引用计数加1
	 */
	public void setDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayRefCount++;
			} else {
				displayRefCount--;
			}

			if (Logger.isDebug()) {
				if (displayRefCount < 0) {
					Logger.debug("mDisplayRefCount error: " + displayRefCount);
				}
			}
		}
		// The recycle check runs outside the block but takes the same monitor, because
		// recycleIfUnused is synchronized.
		recycleIfUnused();
	}

	/**
	 * 当该Drawable加到cache中时需要调用此方法
	 * @param isCached
	 * 置true则引用计数加1
	 */
	public void setCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				cacheRefCount++;
			} else {
				cacheRefCount--;
			}

			if (Logger.isDebug()) {
				if (cacheRefCount < 0) {
					Logger.debug("mCacheRefCount error: " + cacheRefCount);
				}
			}
		}
		recycleIfUnused();
	}

	/**
	 * 如果引用计数为0主动调用Bitmap的recycle释放内存
	 */
	private synchronized void recycleIfUnused() {
		// The test uses <= 0, so counts driven negative by extra false calls also lead to
		// recycling.
		if (cacheRefCount <= 0 && displayRefCount <= 0) {
			if(getBitmap() != null && !getBitmap().isRecycled()){
				Logger.debug("%s Recycle Bitmap(%s)", "RecycleBitmap#", getBitmap());
				getBitmap().recycle();
			}
		}
	}

	/**
	 * 当前Drawable是否可用 
	 * @return
	 * false的Drawable可当作垃圾
	 */
	public synchronized boolean isCached() {
		// The result is false when no cache reference is held, even while the drawable is still
		// being displayed.
		if (getBitmap() == null || getBitmap().isRecycled()) {
			return false;
		} else if (cacheRefCount <= 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// A drawing failure leaves the canvas unchanged for that frame instead of throwing.
			super.draw(canvas);
		} catch (Exception e) {
			// 为了防止出现Canvas: trying to use a recycled bitmap android.graphics.Bitmap
		}
	}
}
