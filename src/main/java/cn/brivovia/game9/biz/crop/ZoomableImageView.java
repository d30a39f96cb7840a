/*
 * Displays a RotatableBitmap through three matrices that getImageViewMatrix joins: the bitmap's
 * own transform, a base fit computed from view and image size, and the user's zoom and pan. The
 * base is rebuilt for every new image and every layout. The user matrix is reset only when a new
 * image is set. zoomTo and center keep the user matrix between scale 1 and maxZoom and keep the
 * image on screen. Every change ends in setImageMatrix.
 */
package cn.brivovia.game9.biz.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a RotatableBitmap fitted into the view (the base matrix) under a user zoom and pan (the
 * supplementary matrix). Zoom is never below 1, so the whole image fits at scale 1.
 */
public class ZoomableImageView extends ImageView {
    private static final float MAX_ZOOM_FACTOR = 4F;
    /**
     * This is about one frame at 60 frames a second between animation steps.
     */
    private static final long FRAME_DELAY_MS = 16L;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * A scratch buffer for getScale, reused so each call avoids an allocation.
     */
    private final float[] values = new float[9];
    /**
     * The handler is bound to the constructing thread's looper, so animation steps run on that
     * thread.
     */
    private final Handler handler = new Handler();

    private RotatableBitmap bitmapDisplayed;
    private BitmapCallback recycler;
    /**
     * The upper zoom limit, which updateBaseMatrix raises for images much larger than the view.
     */
    private float maxZoom = MAX_ZOOM_FACTOR;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(BitmapCallback recycler) {
        this.recycler = recycler;
    }

    /**
     * Shows the bitmap at scale 1; the one shown before goes to the recycler.
     */
    public void setImageRotatable(RotatableBitmap bitmap) {
        Bitmap old = bitmapDisplayed == null ? null : bitmapDisplayed.getBitmap();
        bitmapDisplayed = bitmap;
        setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
        // The old bitmap goes to the recycler only when it isn't also the new one, so showing the
        // same bitmap again never hands it off while it is in use.
        if (old != null && recycler != null && (bitmap == null || old != bitmap.getBitmap())) {
            recycler.onBitmap(old);
        }
        // A new image always starts unzoomed and unpanned.
        suppMatrix.reset();
        updateBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A size change spoils the fit, so the base is rebuilt after every layout while the user's
        // zoom and pan are kept.
        if (bitmapDisplayed != null && bitmapDisplayed.getBitmap() != null) {
            updateBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        maxZoom = MAX_ZOOM_FACTOR;
        // Before the first layout the view has zero size, so the base stays identity and onLayout
        // redoes this later.
        if (bitmapDisplayed == null || bitmapDisplayed.getBitmap() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = bitmapDisplayed.getDisplayWidth();
        float h = bitmapDisplayed.getDisplayHeight();
        // This fits the whole image. A 1080 by 1920 view and a 2000 by 1000 image give scale 0.54,
        // so the image shows at 1080 by 540 with a 690 px gap above.
        float scale = Math.min(getWidth() / w, getHeight() / h);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
        // For the same example, max(2000/1080, 1000/1920) times 4 is about 7.4. At the limit, an
        // image pixel spans four screen pixels along the wider fit.
        maxZoom = Math.max(MAX_ZOOM_FACTOR, Math.max(w / getWidth(), h / getHeight()) * MAX_ZOOM_FACTOR);
    }

    /** Image (display orientation) to view coordinates, without the bitmap's own rotation. */
    public Matrix getUnrotatedMatrix() {
        // CropBox is given this matrix because its rectangles are in the display orientation,
        // which the bitmap transform would turn a second time.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        return m;
    }

    protected Matrix getImageViewMatrix() {
        // Rotation comes first, then the fit, then the user's zoom and pan. The same instance is
        // returned on every call, so its contents change on the next one.
        displayMatrix.reset();
        if (bitmapDisplayed != null) {
            displayMatrix.set(bitmapDisplayed.getTransformMatrix());
        }
        displayMatrix.postConcat(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // This reads the user zoom only, where 1 means the fitted size. The user matrix holds only
        // uniform scale and translation, so the x scale is the zoom.
        return values[Matrix.MSCALE_X];
    }

    /** Zooms the user matrix to the given scale around (centerX, centerY), within [1, max]. */
    protected void zoomTo(float scale, float centerX, float centerY) {
        // The target is clamped to [1, maxZoom] and applied as a ratio; going from 2 to 3 scales
        // by 1.5 about the centre point.
        scale = Math.max(1F, Math.min(scale, maxZoom));
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        // Zooming out can leave gaps at the edges, which center then closes.
        center(true, true);
    }

    protected void postTranslate(float dx, float dy) {
        // This only changes the user matrix; callers must follow with setImageMatrix, as panBy
        // does.
        suppMatrix.postTranslate(dx, dy);
    }

    public void panBy(int dx, int dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred on it, a larger side
     * has no gap at its edges.
     */
    protected void center(boolean horizontal, boolean vertical) {
        if (bitmapDisplayed == null || bitmapDisplayed.getBitmap() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmapDisplayed.getDisplayWidth(), bitmapDisplayed.getDisplayHeight());
        // The image bounds are mapped to the screen with the same matrix CropBox uses.
        getUnrotatedMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (vertical) {
            dy = offsetToFit(rect.top, rect.bottom, getHeight());
        }
        if (horizontal) {
            dx = offsetToFit(rect.left, rect.right, getWidth());
        }
        if (dx != 0 || dy != 0) {
            postTranslate(dx, dy);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private static float offsetToFit(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            // Shorter than the view means it is centred. In a 1000 view, an image spanning 100 to
            // 700 gets +100 and ends up at 200 to 800.
            return (viewSize - size) / 2F - start;
        } else if (start > 0) {
            // Longer than the view but starting inside it means the start is pulled to the edge,
            // e.g. start 50 gives -50. An end short of the view is pulled out instead, e.g. end
            // 900 in a 1000 view gives +100.
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    /** Zooms to the scale around (centerX, centerY) in even steps, one a frame, over durationMs. */
    protected void animateZoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float startScale = getScale();
        // The step is the scale change per millisecond; going from 1 to 3 over 200 ms is 0.01 a
        // millisecond.
        final float step = (scale - startScale) / durationMs;
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is capped at the duration, so the last step lands exactly on the
                // target and ends the loop. Progress follows the clock, so dropped frames don't
                // slow the animation.
                float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(startScale + step * elapsed, centerX, centerY);
                if (elapsed < durationMs) {
                    handler.postDelayed(this, FRAME_DELAY_MS);
                }
            }
        });
    }
}
