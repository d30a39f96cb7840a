/*
 * Adapter that shows each new-game topic as a single-line TextView ending in an ellipsis.
 * setTopics swaps the backing list and notifies the view. getView reuses recycled TextViews and
 * builds and styles only new ones.
 */
package cn.brivovia.game9.biz.main;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.game9.model.parcel.home.Topic;

/**
 * One line per new-game topic, showing its title.
 */
class TopicTitleAdapter extends BaseAdapter {
	private final NewGameTipoffPanel panel;
	private List topics = new ArrayList();

	TopicTitleAdapter(NewGameTipoffPanel panel) {
		this.panel = panel;
	}

	void setTopics(List topics) {
		// A null list becomes an empty one, so getCount and getItem never touch null.
		this.topics = topics == null ? new ArrayList() : topics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null, which getView shows as empty text.
		return position >= 0 && position < topics.size() ? topics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id names a different topic after setTopics.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title = (TextView) convertView;
		if (title == null) {
			title = new TextView(panel.context);
			// 10dp converted to pixels; for example, density 2 gives 20px on every side. This runs
			// only for new views, so recycled ones keep their padding.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					panel.getResources().getDisplayMetrics());
			title.setPadding(padding, padding, padding, padding);
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.END);
		}
		Topic topic = (Topic) getItem(position);
		title.setText(topic == null || topic.title == null ? "" : topic.title);
		return title;
	}
}
