/*
 * Keeps one highlighted cell across a set of sibling grid adapters. Each cell view carries its
 * position as a tag and this adapter as its click listener, so onClick reads the tag, clears the
 * highlight in every other adapter of the peers list, highlights its own cell, and passes the
 * entry's mark to the TagSelectListener before forwarding the click. setPeers must be given the
 * full list for the clearing to reach the other grids; without it only this grid's highlight
 * changes.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.webpage.TagSelectListener;
import cn.brivovia.game9.model.pojo.CategoryInfo;

/**
 * One group of categories in a grid; a tap selects the category in this grid, clears the
 * selection of the peer grids and hands the category mark to the listener.
 */
public class CategoryGridAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Raw list whose entries getView and onClick cast to CategoryInfo; setItems replaces it with a
     * copy of the given list.
     */
    public List items = new ArrayList();
    private final LayoutInflater inflater;
    private final TagSelectListener listener;
    private List peers;
    /**
     * -1 matches no position, so every cell gets the grey colour.
     */
    private int selectedIndex = -1;

    public CategoryGridAdapter(Context context, TagSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /** The adapters of all the category grids, this one included. */
    public void setPeers(List peers) {
        this.peers = peers;
    }

    public void setItems(List items) {
        this.items = new ArrayList(items);
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_page__items_rank, parent, false);
            // The listener is attached only when the view is first inflated. Recycled views keep
            // it, and the tag set below tells onClick which row they now show.
            convertView.setOnClickListener(this);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tvRank);
        name.setText(((CategoryInfo) getItem(position)).name);
        name.setTextColor(position == selectedIndex ? Color.rgb(71, 199, 198) : Color.rgb(103, 103, 103));
        convertView.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position stored by the latest getView call for this view.
        int position = (Integer) v.getTag();
        if (peers != null) {
            for (Object peer : peers) {
                if (peer != this) {
                    ((CategoryGridAdapter) peer).setSelectedIndex(-1);
                }
            }
        }
        setSelectedIndex(position);
        // setTag runs before onClick, so the mark is in place when the listener handles the click.
        if (listener != null) {
            listener.setTag(((CategoryInfo) getItem(position)).mark);
            listener.onClick(v);
        }
    }
}
