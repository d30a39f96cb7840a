package cn.brivovia.game9.biz.base.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a pull-to-refresh page; the refreshable view is the list itself.
 */
public class PullToRefreshListView extends ListView {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView getRefreshableView() {
        return this;
    }
}
