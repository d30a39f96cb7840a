/*
 * Makes a GridView measure to the full height of all its rows instead of the height its parent
 * offers.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid laid out at the full height of its rows, for grids inside a scroll view.
 */
public class CategoryGridView extends GridView {

    public CategoryGridView(Context context) {
        super(context);
    }

    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the bits a MeasureSpec keeps
        // beside its mode, so the AT_MOST bound never cuts the rows short.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
