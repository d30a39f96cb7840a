/*
 * Draws a ProgressBar with a centered text label, optionally preceded by a small bitmap.
 * updateText stores the fractional progress in progressValue, moves the bar to its integer part
 * and picks the label: the full text at 100 and a formatted percent before that. onTouch swaps in
 * a darkened copy of the progress drawable on press and restores the original on release. Bitmaps
 * come from a shared cache, and their ids are recorded so that release can evict them and drop the
 * drawables.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import cn.brivovia.game9.R;
import cn.brivovia.game9.StyleableResources;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.util.IoUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 带下载百分比的按钮(有进度条显示)
 * 
 */
public class TextProcessBar extends ProgressBar {
	/**
	 * 在进度条中央显示的文字值(如进度百分比)
	 */
	private String text = "";
	/**
	 * 需显示的全部文本
	 */
	private String fullText = "";

	/**
	 * Paint for both the label and the bitmap. Its color comes from the first styled attribute or
	 * defaults to white, and its size comes from a dimension resource.
	 */
	private Paint textPaint;
	
	private Drawable originalDrawable;
	
	private Drawable highlightDrawable;
	
	private Context context;
	
	/**
	 * Unrounded progress, or null until a progress value is first given, which makes updateText
	 * show the plain text.
	 */
	private Double progressValue;
	
	private int bitmapRes;
	
	private Bitmap bitmap;
	
	/**
	 * Ids of bitmaps that loaded successfully, kept for eviction in release. As a set, it records
	 * an id only once even after repeated loads.
	 */
	private Set loadedBitmapIds = new HashSet();

	public TextProcessBar(Context context) {
		super(context);
		this.context = context;
		initPaint(Color.WHITE);

	}

	public TextProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableResources.TextProcessBar);
		// Index 0 of the styleable array holds the text color, which defaults to white when
		// absent.
		int color = a.getColor(0, Color.WHITE);
		initPaint(color);
		// Only this constructor captures the original progress drawable that onTouch copies and
		// restores.
		originalDrawable = this.getProgressDrawable();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
	
	public synchronized void setProgress(double progress) {
		this.progressValue = progress;
		// The cast truncates toward zero, so 42.7 sets the bar to 42 while progressValue keeps
		// 42.7.
		this.setProgress((int)progress);
	}


	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		// Text bounds are measured from the baseline, so rect.centerY() is negative for most
		// glyphs, and subtracting it lowers the baseline enough to center the text vertically.
		textPaint.getTextBounds(text, 0, text.length(), rect);
		
		if (bitmapRes > 0) {
			// The cached bitmap is loaded again when it is missing or has been recycled.
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = loadBitmap(bitmapRes);
			}
			// Worked case: with width 200, text centerX 30 and a bitmap 20 wide, the text x is 100
			// - 30 + 10 = 80 and the bitmap x is 80 - 20 - 4 = 56. This shifts the text right so
			// that bitmap and text sit roughly centered with a 4-pixel gap.
			int x = (getWidth() / 2) - rect.centerX() + bitmap.getWidth() / 2;
			int y = (getHeight() / 2) - rect.centerY();
			canvas.drawText(text, x, y, textPaint);
			
			int bitmapX = (int) (x - bitmap.getWidth() - (4));
			int bitmapY = getHeight() / 2 - bitmap.getHeight() / 2;
			canvas.drawBitmap(bitmap, bitmapX, bitmapY, textPaint);
		} else {
			int x = (getWidth() / 2) - rect.centerX();
			int y = (getHeight() / 2) - rect.centerY();
			canvas.drawText(text, x, y, textPaint);
		}
	}

	private void initPaint(int color) {
		textPaint = new Paint();
		textPaint.setColor(color);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.game_detail_download_text_size));
	}

	public void updateText(Double progressValue, String ttext) {
		if (progressValue != null) {
			this.progressValue = progressValue;
			this.setProgress(this.progressValue.doubleValue());
		}
		if (ttext != null) {
			this.fullText = ttext;
			if (this.progressValue==null) {
				this.text = ttext;
			} else {
				// The percent is shown while progress runs, and once the integer progress reaches
				// 100 the full text replaces it.
				if (this.getProgress() == 100) {
					this.text = ttext;
				} else {
					this.text = IoUtils.formatPercent(this.progressValue.doubleValue());
				}
			}
		} 
		else { 
			// With no new text, the label becomes the percent of the last stored progress.
			this.text = IoUtils.formatPercent(this.progressValue.doubleValue());
		}
		postInvalidate();
	}
	
	public void setBitmap(int bitmapId) {
		this.bitmapRes = bitmapId;
		bitmap = loadBitmap(bitmapRes);
		postInvalidate();
	}
	
	public String getText() {
		return this.fullText;
	}

	public boolean onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (highlightDrawable == null) {
				// The highlighted copy is built lazily on the first press and reused on every
				// later press.
				highlightDrawable = createHighlightDrawable(originalDrawable);
			}
			setProgressDrawable(highlightDrawable);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setProgressDrawable(originalDrawable);
		}
		// Returns false in both cases so the event is not reported as consumed.
		return false;
	}
	 
	private Drawable createHighlightDrawable(Drawable d) {
		// A new instance created from the constant state is mutated so the color filter does not
		// spread to drawables that share that state, including the original.
		Drawable highlightDrawable = d.getConstantState().newDrawable();
		highlightDrawable.mutate();

		ColorMatrix cm = new ColorMatrix();
		// The matrix subtracts 20 from red, green and blue and leaves alpha alone, so the pressed
		// bar looks slightly darker.
		cm.set(new float[] {
				1, 0, 0, 0, -20,
						0, 1, 0, 0, -20,
						0, 0, 1, 0, -20,
						0, 0, 0, 1, 0, });

		highlightDrawable.setColorFilter(new ColorMatrixColorFilter(cm));
		return highlightDrawable;
	}

	private Bitmap loadBitmap(int bitmapId) {
		Bitmap bmp = GameUtil.loadCachedBitmap(context, bitmapId);
		if (bmp != null) {
			loadedBitmapIds.add(bitmapId);
		}
		return bmp;
	}
	
	public void release() {
		// Each recorded id is passed to the cache as its decimal string.
		for (Integer bitmapId : (Set<Integer>)loadedBitmapIds) {
			GameUtil.evictCachedImage(String.valueOf(bitmapId));
		}
		originalDrawable = null;
		highlightDrawable = null;
		setProgressDrawable(null);
	}
}
