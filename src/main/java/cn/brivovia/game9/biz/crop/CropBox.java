/*
 * Keeps the crop selection for CropImageActivity. setup copies the view matrix and stores the
 * image bounds and the starting box. getHit turns a touch into a hit code, and handleMotion turns
 * screen drags into moves or resizes in image space. draw paints the shade and outline from
 * drawRect. Every change to cropRect recomputes drawRect through the copied matrix and invalidates
 * the view, so setup must run before any other call. invalidate() rebuilds drawRect from whatever
 * the matrix field now holds.
 */
package cn.brivovia.game9.biz.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop rectangle over the image. cropRect is in image coordinates and is kept inside the
 * image; drawRect is its place on screen through matrix. Hit codes: 1 outside, 32 inside (move),
 * else the sum of the edges touched (2 left, 4 right, 8 top, 16 bottom).
 */
class CropBox {
    static final int HIT_NONE = 1;
    static final int HIT_LEFT = 2;
    static final int HIT_RIGHT = 4;
    static final int HIT_TOP = 8;
    static final int HIT_BOTTOM = 16;
    static final int HIT_MOVE = 32;

    /**
     * This is the smallest side, in screen pixels, that growBy lets the box shrink to. It is
     * turned into image units through the current on-screen scale.
     */
    private static final float MIN_SIZE_PX = 25F;

    Matrix matrix;
    Rect drawRect;
    RectF cropRect;

    private final View view;
    private RectF imageRect;
    private boolean keepAspect;
    private float aspectRatio;
    private boolean focused;
    private CropMode mode = CropMode.None;
    /**
     * Touch tolerance around each edge is 20 dp, which is 40 px at density 2.
     */
    private final float edgeSlop;

    private final Paint outsidePaint = new Paint();
    private final Paint outlinePaint = new Paint();

    CropBox(View view) {
        this.view = view;
        edgeSlop = 20F * view.getResources().getDisplayMetrics().density;
        outsidePaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(2F * view.getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xffffffff);
    }

    void setup(Matrix m, RectF imageRect, RectF cropRect, boolean keepAspect) {
        // The matrix is copied, so later changes to the caller's matrix don't move the box.
        this.matrix = new Matrix(m);
        this.imageRect = imageRect;
        this.cropRect = cropRect;
        this.keepAspect = keepAspect;
        // The starting box fixes the ratio kept while growing; a 400 by 300 box gives about 1.33.
        this.aspectRatio = cropRect.width() / cropRect.height();
        this.drawRect = computeLayout();
    }

    boolean hasFocus() {
        return focused;
    }

    void setFocus(boolean focused) {
        this.focused = focused;
    }

    void setMode(CropMode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    void invalidate() {
        drawRect = computeLayout();
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        // The result is rounded to whole pixels, and both drawing and hit testing use this integer
        // rectangle.
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    int getHit(float x, float y) {
        Rect r = computeLayout();
        // An edge only counts when the touch also lies within the slop-widened span of the other
        // axis, so a touch far above the box in line with its left edge is not a left hit.
        boolean inY = y >= r.top - edgeSlop && y < r.bottom + edgeSlop;
        boolean inX = x >= r.left - edgeSlop && x < r.right + edgeSlop;
        int hit = 0;
        if (inY && Math.abs(x - r.left) < edgeSlop) {
            hit |= HIT_LEFT;
        }
        if (inY && Math.abs(x - r.right) < edgeSlop) {
            hit |= HIT_RIGHT;
        }
        if (inX && Math.abs(y - r.top) < edgeSlop) {
            hit |= HIT_TOP;
        }
        if (inX && Math.abs(y - r.bottom) < edgeSlop) {
            hit |= HIT_BOTTOM;
        }
        // Move is chosen only when no edge is near, so a touch just inside an edge resizes rather
        // than moves. For example, with slop 40 and box left 100, x 130 gives a left hit while a
        // touch at the middle gives move.
        if (hit == 0 && r.contains((int) x, (int) y)) {
            hit = HIT_MOVE;
        }
        return hit == 0 ? HIT_NONE : hit;
    }

    /** A drag of (dx, dy) screen pixels on the part given by the hit code. */
    void handleMotion(int hit, float dx, float dy) {
        Rect r = computeLayout();
        // A box collapsed to zero screen pixels would make the scale below divide by zero.
        if (hit == HIT_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // This is image units per screen pixel. A 400-unit box drawn 200 px wide gives 2, so a 10
        // px drag moves it 20 units.
        float toImageX = cropRect.width() / r.width();
        float toImageY = cropRect.height() / r.height();
        if (hit == HIT_MOVE) {
            moveBy(dx * toImageX, dy * toImageY);
        } else {
            // Movement along an axis with no touched edge is dropped, so grabbing the top edge
            // only changes the height.
            if ((hit & (HIT_LEFT | HIT_RIGHT)) == 0) {
                dx = 0;
            }
            if ((hit & (HIT_TOP | HIT_BOTTOM)) == 0) {
                dy = 0;
            }
            // Dragging the left or top edge outward gives a negative delta, so it is negated to
            // mean growth. growBy then spreads the change evenly over both sides.
            growBy(((hit & HIT_LEFT) != 0 ? -dx : dx) * toImageX, ((hit & HIT_TOP) != 0 ? -dy : dy) * toImageY);
        }
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // After the raw offset, two shifts push the box back inside the image, first past the left
        // and top, then past the right and bottom. A box at left -15 with image left 0 moves 15
        // right.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        view.invalidate();
    }

    /** Grows (or shrinks) the box about its centre by dx/dy in width/height. */
    private void growBy(float dx, float dy) {
        if (keepAspect) {
            if (dx != 0) {
                // With a fixed ratio the dragged axis leads and the other follows; a 40-unit
                // widening at ratio 2 adds 20 to the height.
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Minimum width in image units is 25 px times the image units per pixel, e.g. 50 units
        // when 400 units are shown as 200 px.
        float minWidth = MIN_SIZE_PX * cropRect.width() / Math.max(1, drawRect.width());
        if (r.width() + dx < minWidth) {
            dx = minWidth - r.width();
            if (keepAspect) {
                dy = dx / aspectRatio;
            }
        }
        // With a fixed ratio, the minimum height is derived from the minimum width so both limits
        // keep the same shape.
        float minHeight = keepAspect ? minWidth / aspectRatio : MIN_SIZE_PX * cropRect.height() / Math.max(1, drawRect.height());
        if (r.height() + dy < minHeight) {
            dy = minHeight - r.height();
            if (keepAspect) {
                dx = dy * aspectRatio;
            }
        }
        // A negative inset grows the box by half the change on each side, keeping its centre in
        // place.
        r.inset(-dx / 2F, -dy / 2F);
        // A box that would outgrow the image is refused outright, leaving cropRect unchanged.
        if (r.width() > imageRect.width() || r.height() > imageRect.height()) {
            return;
        }
        // A grown box that crossed an image border is shifted back inside without changing its
        // size.
        r.offset(Math.max(0, imageRect.left - r.left), Math.max(0, imageRect.top - r.top));
        r.offset(Math.min(0, imageRect.right - r.right), Math.min(0, imageRect.bottom - r.bottom));
        cropRect.set(r);
        drawRect = computeLayout();
        view.invalidate();
    }

    /** Darkens the image outside the box and outlines the box. */
    void draw(Canvas canvas) {
        int w = view.getWidth();
        int h = view.getHeight();
        Rect r = drawRect;
        // Four bands shade the rest of the view: full-width strips above and below, then the two
        // sides between them, so no area is shaded twice.
        canvas.drawRect(0, 0, w, r.top, outsidePaint);
        canvas.drawRect(0, r.bottom, w, h, outsidePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, outsidePaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, outsidePaint);
        // The outline is opaque while the box has focus or a drag mode is set, and dimmer
        // otherwise.
        outlinePaint.setAlpha(focused || mode != CropMode.None ? 255 : 160);
        canvas.drawRect(r, outlinePaint);
    }

    /** The crop area in bitmap pixels, clipped to the bitmap. */
    Rect getCropArea(int bitmapWidth, int bitmapHeight) {
        // The box is rounded to whole pixels, then intersected with the bitmap bounds so the area
        // stays within 0 to the bitmap size.
        Rect area = new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
        area.intersect(0, 0, bitmapWidth, bitmapHeight);
        return area;
    }
}
