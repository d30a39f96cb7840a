/*
 * Turns a list of AboutItem into about_list_item rows, reusing inflated rows through an
 * AboutViewHolder stored as each view's tag. Sections are the hash codes of groupId, and a row
 * shows its category view only when it is the first row of its section. A row with an empty url
 * shows its content text and hides the button image. A row with a url shows the button and hides
 * the content.
 */
package cn.brivovia.game9.biz.about;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.brivovia.game9.R;

import java.util.List;

public class AboutListAdapter extends BaseAdapter implements SectionIndexer{
	
	private List items;
	private Context context;
	public AboutListAdapter(Context context,List items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list gives null. Otherwise an out-of-range position throws from
		// List.get.
		return (items != null && items.size() >0) ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AboutViewHolder vh;
		final AboutItem item = (AboutItem)items.get(position);
		if(convertView == null) {
			vh = new AboutViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.about_list_item, null);
			vh.category = convertView.findViewById(R.id.about_item_category);
			vh.label = (TextView)convertView.findViewById(R.id.about_item_label);
			vh.content = (TextView)convertView.findViewById(R.id.about_item_content);
			vh.button = (ImageView)convertView.findViewById(R.id.about_item_btn);
			convertView.setTag(vh);
		} else {
			vh = (AboutViewHolder)convertView.getTag();
		}
		
		// 第一行显示分组名称
		if(position == getPositionForSection(getSectionForPosition(position))) {
			vh.category.setVisibility(View.VISIBLE);
		} else {
			vh.category.setVisibility(View.GONE);
		}
		
		vh.label.setText(item.name);
		if(TextUtils.isEmpty(item.url)) {
			vh.button.setVisibility(View.GONE);
			vh.content.setVisibility(View.VISIBLE);
			vh.content.setText(item.content);
			
			convertView.findViewById(R.id.about_item_layout).setBackgroundResource(R.color.white);
		} else {
			vh.button.setVisibility(View.VISIBLE);
			vh.content.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/*
	 * 分组以 groupId 的 hashCode 作为标识
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Requires a non-null groupId on every item, otherwise hashCode throws. Distinct groupIds
		// with equal hash codes would merge into one section.
		return ((AboutItem)items.get(position)).groupId.hashCode();
	}

	/*
	 * 返回该分组第一次出现的位置，没有则返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan, so each getView call walks the list from the start.
		for (int i = 0; i < getCount(); i++) {
			if ( ((AboutItem)items.get(i)).groupId.hashCode() == section) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public Object[] getSections() {
		// No section objects are provided.
		return new Object[0];
	}
}
