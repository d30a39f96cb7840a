/*
 * Keeps the expanded position in one field and applies it to the visible rows: each child's
 * R.id.expandable view is shown only when its adapter position equals expandedPosition. The list
 * registers itself as the base class's item listener and keeps the caller's listener aside, so
 * every tap updates the expansion first and then reaches the caller. Because layoutChildren
 * reapplies the state, recycled rows scrolled into view lose an area opened for another position.
 */
package cn.brivovia.game9.biz.base.ui.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.brivovia.game9.R;

/**
 * A list whose rows carry an action area (R.id.expandable) shown below the row: tapping a row
 * opens its area and closes the one open before; a second tap closes it.
 */
public class ActionSlideExpandableListView extends ListView implements AdapterView.OnItemClickListener {
    private AdapterView.OnItemClickListener itemClickListener;
    private boolean itemCanExpand = true;
    private int expandedPosition = -1;

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemClickListener(this);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** While false, taps open no action area. */
    public void setItemCanExpand(boolean canExpand) {
        itemCanExpand = canExpand;
    }

    /** Closes the open action area, if any. */
    public void collapse() {
        expandedPosition = -1;
        applyExpansion();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemCanExpand) {
            // Tapping the open row closes it; any other row becomes the only open one.
            expandedPosition = expandedPosition == position ? -1 : position;
            applyExpansion();
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are recycled, so after each layout the visibilities are set again from the position
        // rather than kept from the row view.
        applyExpansion();
    }

    private void applyExpansion() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View area = getChildAt(i).findViewById(R.id.expandable);
            if (area != null) {
                // A row's position is the first visible position plus the child index; with
                // position 10 first on screen, child 2 is row 12.
                int visibility = first + i == expandedPosition ? View.VISIBLE : View.GONE;
                // Skipping equal values avoids needless layout requests from setVisibility.
                if (area.getVisibility() != visibility) {
                    area.setVisibility(visibility);
                }
            }
        }
    }
}
