/*
 * Places children in a fixed grid. Every child is measured at exactly cellWidth by cellHeight, and
 * child i goes to column i % columns and row i / columns, with cells spaced by gap. Each setter
 * requests a new layout, and the cell sizes stay 0 until set.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out row by row in cells of one fixed size, a given number per row, with a
 * gap between cells.
 */
public class FixGridLayout extends ViewGroup {
    private int cellWidth;
    private int cellHeight;
    private int gap;
    private int columns = 1;

    public FixGridLayout(Context context) {
        super(context);
    }

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmCellWidth(int width) {
        cellWidth = width;
        requestLayout();
    }

    public void setmCellHeight(int height) {
        cellHeight = height;
        requestLayout();
    }

    /** The gap between cells. */
    public void setPadding(int gap) {
        // This one-argument overload sets the gap, not the view's padding; the view's own padding
        // is used in neither measuring nor layout.
        this.gap = gap;
        requestLayout();
    }

    public void setColumns(int columns) {
        this.columns = Math.max(columns, 1);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cellW = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int cellH = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellW, cellH);
        }
        // Rounds up: 7 children in 3 columns need (7 + 2) / 3 = 3 rows.
        int rows = (count + columns - 1) / columns;
        // With cells 100 wide, 3 columns and a gap of 10, the width is 3 * 100 + 2 * 10 = 320.
        int width = columns * cellWidth + (columns - 1) * gap;
        int height = rows == 0 ? 0 : rows * cellHeight + (rows - 1) * gap;
        // resolveSize lets the parent's spec cap or fix the size computed here.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // With 3 columns, 100x80 cells and a gap of 10, child 4 lands at left 1 * 110 = 110
            // and top 1 * 90 = 90.
            int left = (i % columns) * (cellWidth + gap);
            int top = (i / columns) * (cellHeight + gap);
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
