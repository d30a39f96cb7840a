/*
 * Backs a list with one flat list of Adm objects: the optional picture ad at index 0, followed by
 * the text ads. hasPicture tells getItemViewType whether row 0 is a picture. Two view types let
 * the list recycle ImageViews and LinearLayout rows separately, so getView can cast convertView to
 * the kind its position needs. Picture size and label background come from the owning
 * HeadlinesPanel.
 */
package cn.brivovia.game9.biz.main;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.brivovia.game9.R;
import cn.brivovia.game9.model.parcel.game.base.Adm;
import cn.brivovia.game9.module.image.ImageLoader;

/**
 * Headline rows: the picture ad first (when there is one), then one row per text ad with its
 * label on a coloured background picked per label.
 */
class HeadlinesAdapter extends BaseAdapter {
	private static final int TYPE_PICTURE = 0;
	private static final int TYPE_WORD = 1;
	private final HeadlinesPanel panel;
	private final boolean hasPicture;
	/**
	 * The picture ad goes in first, so the position-0 check in getItemViewType finds it.
	 */
	private final List adms = new ArrayList();

	HeadlinesAdapter(HeadlinesPanel panel, Adm picAdm, List wordAdms) {
		this.panel = panel;
		this.hasPicture = picAdm != null;
		if (picAdm != null) {
			adms.add(picAdm);
		}
		if (wordAdms != null) {
			adms.addAll(wordAdms);
		}
	}

	@Override
	public int getCount() {
		return adms.size();
	}

	@Override
	public Object getItem(int position) {
		return adms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Without a picture ad, position 0 is an ordinary text row.
		return hasPicture && position == 0 ? TYPE_PICTURE : TYPE_WORD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Adm adm = (Adm) getItem(position);
		if (getItemViewType(position) == TYPE_PICTURE) {
			// The cast holds because a list recycles only views of the same view type.
			ImageView picture = (ImageView) convertView;
			if (picture == null) {
				picture = new ImageView(panel.context);
				picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
				picture.setLayoutParams(new AbsListView.LayoutParams(panel.picWidth, panel.picHeight));
			}
			ImageLoader.loadImage(picture, adm.imageUrl, panel.picWidth, panel.picHeight, 0.0f, R.drawable.default_icon_9u);
			return picture;
		}
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// Padding of 8dp, converted to pixels; at density 2.0 that is 16 px.
			int padding = dip(8);
			row = new LinearLayout(panel.context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			TextView label = new TextView(panel.context);
			label.setPadding(dip(4), 0, dip(4), 0);
			TextView title = new TextView(panel.context);
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setPadding(padding, 0, 0, 0);
			row.addView(label);
			// Zero width with weight 1 gives the title the space left after the label, and the
			// title ellipsizes at its end.
			row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		}
		// Children are found by index in the order the row was built: label first, then title.
		TextView label = (TextView) row.getChildAt(0);
		TextView title = (TextView) row.getChildAt(1);
		// A result of -1 hides the label; any other value is used as a background resource.
		int background = panel.pickColor(position, adm.p1);
		if (background == -1) {
			// Both branches set visibility because a recycled row keeps the state from its
			// previous use.
			label.setVisibility(View.GONE);
		} else {
			label.setVisibility(View.VISIBLE);
			label.setText(adm.p1);
			label.setBackgroundResource(background);
		}
		title.setText(adm.adWord);
		return row;
	}

	private int dip(int value) {
		// applyDimension returns a float, and the cast truncates it; for example, 4dp at density
		// 1.5 gives 6.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				panel.getResources().getDisplayMetrics());
	}
}
