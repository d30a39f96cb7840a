/*
 * View that draws itemCount dots with a 3dp radius, margin pixels apart, centred in the view. The
 * currentItem dot is opaque white and the others half-transparent white. Changing the count or
 * margin re-measures and redraws; changing the current item only redraws.
 */
package cn.brivovia.game9.biz.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled.
 */
public class SlideShowPageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemCount;
    private int currentItem;
    private int margin;

    public SlideShowPageIndicator(Context context) {
        super(context);
    }

    public SlideShowPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The gap between two dots, in pixels. */
    public void setMargin(int margin) {
        this.margin = margin;
        requestLayout();
        invalidate();
    }

    public void setItemCount(int count) {
        this.itemCount = count;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        this.currentItem = item;
        invalidate();
    }

    private float radius() {
        return 3 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = (int) Math.ceil(radius() * 2);
        // Example: 5 dots at density 2 give diameter 12, and margin 8 makes 5*12 + 4*8 = 92px plus
        // padding; zero dots give 0.
        int width = itemCount > 0 ? itemCount * diameter + (itemCount - 1) * margin : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or one page draws nothing, though onMeasure still reserved one dot's height.
        if (itemCount <= 1) {
            return;
        }
        float r = radius();
        float step = 2 * r + margin;
        float total = itemCount * 2 * r + (itemCount - 1) * margin;
        // x is the first dot's centre, with the row centred in the full view width and padding not
        // counted.
        float x = (getWidth() - total) / 2 + r;
        float y = getHeight() / 2f;
        for (int i = 0; i < itemCount; i++) {
            // A currentItem outside 0..itemCount-1 leaves every dot unfilled.
            paint.setColor(i == currentItem ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * step, y, r, paint);
        }
    }
}
