/*
 * Grid adapter for the navigation panel's entries, backed directly by panel.navNames and
 * panel.inflater. Each row's icon is picked by matching its name against fixed labels, and its
 * badge is filled by panel.updateBadge, so a change to navNames only shows after
 * notifyDataSetChanged.
 */
package cn.brivovia.game9.biz.main;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;

public class NavigationAdapter extends BaseAdapter {
	final NavigationPanel panel;

	public NavigationAdapter(NavigationPanel panel) {
		this.panel = panel;
	}

	@Override
	public int getCount() {
		// A null name array is shown as an empty grid instead of failing.
		return panel.navNames==null?0:panel.navNames.length;
	}

	@Override
	public Object getItem(int position) {
		 return panel.navNames[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell entries apart.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		String name = (String) getItem(position);
		NavigationViewHolder viewHolder;
		// Views are looked up once per inflated row and kept in the holder tag; a recycled row
		// only gets its name refreshed.
		if(v==null){
			v = panel.inflater.inflate(R.layout.navigation_item, parent, false);
			viewHolder = new NavigationViewHolder();
			viewHolder.icon = (ImageView) v.findViewById(R.id.item_icon);
			viewHolder.countView = (TextView) v.findViewById(R.id.count);
			viewHolder.itemName = name;
			v.setTag(viewHolder);
		}else{
			viewHolder = (NavigationViewHolder) v.getTag();
			viewHolder.itemName = name;
		}
		
		// A name that matches none of the labels leaves drawable null, which clears the icon
		// background of a reused row.
		Drawable drawable = null;
		if("网游".equals(name)){
			drawable = panel.getResources().getDrawable(R.drawable.entrance_netgame_selector);
		}else if("新游".equals(name)){
			drawable = panel.getResources().getDrawable(R.drawable.entrance_new_selector);
		}else if("论坛".equals(name)){
			drawable = panel.getResources().getDrawable(R.drawable.entrance_bbs_selector);
		}else if("礼包".equals(name)){
			drawable = panel.getResources().getDrawable(R.drawable.entrance_gift_selector);
		}else if(name.equals("破解")){
			drawable = panel.getResources().getDrawable(R.drawable.entrance_crack_selector);
		}else if(name.equals("必玩")){
			drawable = panel.getResources().getDrawable(R.drawable.entrance_play_selector);
		}
		// setBackground exists only from Jelly Bean on, so older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			viewHolder.icon.setBackgroundDrawable(drawable);
		} else {
			viewHolder.icon.setBackground(drawable);
		}
		panel.updateBadge(viewHolder.countView, name);
		return v;
	}
}
