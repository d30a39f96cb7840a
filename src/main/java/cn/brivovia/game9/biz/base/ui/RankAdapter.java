/*
 * A list adapter for rank categories that highlights the selected row in teal and the others in
 * grey. A row click stores the clicked position as the selection, redraws the list, hands the
 * clicked RankInfo's tag to the RankSelectListener and then forwards the click. The row's view tag
 * carries its position from getView to onClick.
 */
package cn.brivovia.game9.biz.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.webpage.RankSelectListener;
import cn.brivovia.game9.model.pojo.RankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行分类列表的适配器
 *
 */
public class RankAdapter extends BaseAdapter implements View.OnClickListener {
	LayoutInflater inflater;
	/**
	 * This is a raw list; every element must be a RankInfo, or the casts in getView and onClick
	 * fail.
	 */
	private List items = new ArrayList();

	private Context context = null;
	private RankSelectListener listener = null;
	private int selectedIndex = 0;
	
	public RankAdapter(Context context, RankSelectListener listener) {
		this.context = context;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setItems(List items) {
		this.items.clear();
		// The elements are copied in, so later changes to the caller's list do not reach the
		// adapter.
		this.items.addAll(items);
		
		// New data always resets the highlight to the first row.
		selectedIndex = 0;
		
		this.notifyDataSetChanged();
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_page__items_rank, null);
			
			// The listener is attached only when a row is created; recycled rows keep it.
			convertView.setOnClickListener(this);
		}
		
		RankInfo info = (RankInfo)getItem(position);
		TextView rank = (TextView) convertView.findViewById(R.id.tvRank);

		rank.setText(info.name);
		// The tag is refreshed on every bind, so a recycled row reports its current position when
		// clicked.
		convertView.setTag(position);
		
		if (selectedIndex == position) {
			rank.setTextColor(Color.rgb(71, 199, 198));
		} else {
			rank.setTextColor(Color.rgb(103, 103, 103));
		}

		return convertView;
	}


	/**
	 * This does not refresh the list; rows are recoloured on the next notifyDataSetChanged or
	 * redraw.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	@Override
	public void onClick(View v) {
		// The Integer tag set in getView gives the clicked position.
		selectedIndex = (Integer)v.getTag();
		
		this.notifyDataSetChanged();
		
		if (listener != null) {
			RankInfo info = (RankInfo)getItem(selectedIndex);
			
			// The tag is set before onClick so that the listener sees the rank that was just
			// clicked.
			listener.setTag(info.tag);
			
			listener.onClick(v);
		}
	}

}
