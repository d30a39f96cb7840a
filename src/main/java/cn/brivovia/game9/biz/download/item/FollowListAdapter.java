/*
 * Concrete follow adapter backed by a plain list; each position is also used as the item id, and
 * getView returns the recycled view unchanged.
 */
package cn.brivovia.game9.biz.download.item;

import android.view.View;
import android.view.ViewGroup;

import cn.brivovia.game9.app.BrivoViaClientApplication;

import java.util.List;

/**
 * 关注列表适配器
 */
public class FollowListAdapter extends FollowAdapter {

	public static int MODE_NORMAL = 0;
	public static int MODE_EDIT = 1;

	private List items;

	public List getItemList() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public List getItems() {
		return getItemList();
	}

	/**
	 * Uses the application context, so the labels come from application-wide resources.
	 */
	protected FollowListAdapter() {
		super(BrivoViaClientApplication.getInstance());
	}

}
