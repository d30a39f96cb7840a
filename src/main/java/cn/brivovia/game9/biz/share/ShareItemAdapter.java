/*
 * Feeds ShareItem objects to the share GridView and binds each one's icon resource and title into
 * a share_item row.
 */
package cn.brivovia.game9.biz.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.brivovia.game9.R;

import java.util.ArrayList;

public class ShareItemAdapter extends BaseAdapter {
	/**
	 * 分享项列表
	 */
	private ArrayList items;
	private Context context;
	
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public ShareItemAdapter(Context context, ArrayList items) {
		this.items = items;
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public ShareItem getItemAt(int position) {
		return (ShareItem) items.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0. ShareItemClickListener looks items up by position, not by id.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	
		// Recycled rows are reused as they are. Only the icon background and title are rebound, so
		// the share_item layout must contain a Button with id icon and a TextView with id name.
		ShareItem info = (ShareItem) this.items.get(position);
		
		final View view;
		if (convertView == null)
			view = LayoutInflater.from(this.context).inflate(
					R.layout.share_item, null);
		else
			view = convertView;
		
		final Button icon = (Button) view
				.findViewById(R.id.icon);
		final TextView name = (TextView) view.findViewById(R.id.name);
		icon.setBackgroundResource(info.iconRes);
		name.setText(info.title);
		return view;
	}
}
