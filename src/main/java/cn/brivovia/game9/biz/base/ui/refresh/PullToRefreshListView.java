/*
 * A ListView built only from XML attributes. The constructor adds one header row, which shifts
 * every adapter position by one, so any code that works by position must allow for it.
 */
package cn.brivovia.game9.biz.base.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The list of a pull-to-refresh page; the refreshable view is the list itself. Its first row is
 * an empty header, the refresh header's place, so the adapter's rows start at position 1.
 */
public class PullToRefreshListView extends ListView {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing false for isSelectable keeps the empty header from taking clicks or selection.
        // Its data object is null.
        addHeaderView(new View(context), null, false);
    }

    public ListView getRefreshableView() {
        return this;
    }
}
