/*
 * Frees the guide screen's resources. It clears the frame background, then goes through the page
 * views. Each BrowserTab is emptied and destroyed; for any other page, the bitmap of the child
 * with id image is detached and recycled. An exception ends the loop and is logged rather than
 * thrown.
 */
package cn.brivovia.game9.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.browser.BrowserTab;
import cn.brivovia.game9.module.log.Logger;

/**
 * 回收资源任务
 * 
 */
class UserGuideRecycleRunnable implements Runnable {
	final UserGuideActivity activity;
	
	/**
	 * 构造回收资源任务
	 * 
	 * @param activity Activity
	 */
	UserGuideRecycleRunnable(UserGuideActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.userGuideFrame != null)
			activity.userGuideFrame.setBackgroundDrawable(null);
		
		try {
			if (activity.pageViews != null) {
				for (View view : activity.pageViews) {
					// Child views are removed before the tab is destroyed.
					if (view instanceof BrowserTab) {
						((BrowserTab)view).removeAllViews();
						((BrowserTab)view).destroy();
					} else {
						ImageView imageView = (ImageView)view.findViewById(R.id.image);
						Drawable drawable = imageView.getDrawable();
						// The image is detached before recycling, so the view never draws a
						// recycled bitmap.
						imageView.setImageBitmap(null);
					
						if (drawable instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
							// Guards against a null bitmap and against recycling the same bitmap
							// twice.
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

}
