/*
 * Offers two ways to show every row at once inside a scrolling parent. onMeasure asks for an
 * unbounded AT_MOST height, and setListViewHeightBasedOnChildren measures each row from the
 * adapter and writes the sum into the layout params.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView laid out at the full height of its rows, for lists inside a scroll view.
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /** Sets the height to the sum of the rows and dividers. */
    public void setListViewHeightBasedOnChildren() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout getWidth() is 0, so rows are measured with an unspecified width;
        // text that would wrap at the real width then measures shorter.
        int width = MeasureSpec.makeMeasureSpec(getWidth() > 0 ? getWidth() : 0,
                getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        int total = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Passing null as convertView makes the adapter build a fresh view for each row just
            // to be measured.
            View item = adapter.getView(i, null, this);
            // Rows the adapter built without a parent get params that match the list width and
            // wrap the content, so measure has params to read.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Dividers sit only between rows. Three rows of 50 px with a 2 px divider and no padding
        // give 150 + 2 * 2 = 154, and an empty adapter gives just the padding.
        params.height = total + getDividerHeight() * Math.max(count - 1, 0)
                + getPaddingTop() + getPaddingBottom();
        setLayoutParams(params);
    }
}
