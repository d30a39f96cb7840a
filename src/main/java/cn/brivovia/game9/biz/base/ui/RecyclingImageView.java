/*
 * ImageView that tells each RefCountedBitmapDrawable, including those nested inside a
 * LayerDrawable, whether it is being displayed. Swapping the image or the background passes true
 * to setDisplayed for the incoming drawable and false for the outgoing one. Detaching from the
 * window swaps in null, so the last image is marked false.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.brivovia.game9.module.log.Logger;

public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		// This has been detached from Window, so clear the drawable
		setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	@Override
	public synchronized void setImageDrawable(Drawable newDrawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getDrawable();
		// Setting the same drawable again does nothing, so setDisplayed is not called a second
		// time for it.
		if (previousDrawable != newDrawable) {
			markRecycled(newDrawable, true);
			markRecycled(previousDrawable, false);
			super.setImageDrawable(newDrawable);
		}

	}

	@Override
	public synchronized void setBackgroundDrawable(Drawable newDrawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getBackground();
		if (previousDrawable != newDrawable) {
			markRecycled(newDrawable, true);
			markRecycled(previousDrawable, false);
			super.setBackgroundDrawable(newDrawable);
		}

	}

	/**
	 * The flag goes straight to setDisplayed. Layers are visited recursively, and other drawable
	 * types, including null, are ignored.
	 */
	private static void markRecycled(Drawable drawable, boolean recycled) {
		if (drawable instanceof RefCountedBitmapDrawable) {
			((RefCountedBitmapDrawable) drawable).setDisplayed(recycled);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable ld = (LayerDrawable) drawable;
			final int N = ld.getNumberOfLayers();
			for (int i = 0; i < N; i++) {
				Drawable d = ld.getDrawable(i);
				markRecycled(d, recycled);
			}
		}
	}

	/**
	 * Any exception thrown while drawing is logged rather than rethrown.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}



}
