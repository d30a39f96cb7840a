/*
 * Binds a list of CatalogItem rows to discovery_page_item views, reusing each inflated row through
 * an ItemViewHolder stored as the row's tag. Sections come from each item's sectionKey:
 * getSectionForPosition returns the key's hash, and getPositionForSection scans for the first row
 * with that hash, so getView shows the catalog header only on the first row of each key. The list
 * is kept by reference, so the caller's list decides getCount and every bind.
 */
package cn.brivovia.game9.biz.webpage;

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
import cn.brivovia.game9.module.image.ImageLoader;

import java.util.List;

public class CategoryAdapter extends BaseAdapter implements SectionIndexer {
	private LayoutInflater inflater;
	@SuppressWarnings("rawtypes")
	private List items;
	/**
	 * Pixel sizes read once from dimension resources and passed to ImageLoader as the target width
	 * and height of the icon and of the guide picture.
	 */
	private int iconSize = 0;
	private int imageSize = 0;

	@SuppressWarnings("rawtypes")
	public CategoryAdapter(Context context, List dataList) {
		inflater = LayoutInflater.from(context);
		this.items = dataList;
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.discovery_icon_size);
		imageSize = context.getResources().getDimensionPixelSize(R.dimen.discovery_image_size);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// First use of a row: inflate it, cache its child views in a holder and store the holder
		// as the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ItemViewHolder(this);
			convertView = inflater.inflate(R.layout.discovery_page_item, null);
			holder.catalogView = convertView.findViewById(R.id.viewCatalog);
			holder.iconView = (ImageView) convertView.findViewById(R.id.tvIcon);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.flagNumText = (TextView) convertView.findViewById(R.id.tvFlagNum);
			holder.flagPointView = (ImageView) convertView.findViewById(R.id.imgFlagPoint);
			holder.guideText = (TextView) convertView.findViewById(R.id.tvGuideText);
			holder.guidePicView = ((ImageView) convertView.findViewById(R.id.ivGuidePic));
			holder.gotoIconView = ((ImageView) convertView.findViewById(R.id.ivGoto));

			convertView.setTag(holder);
			convertView.setClickable(false);
			convertView.setFocusable(false);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Example: with keys "A", "A", "B" rows 0 and 2 show the header and row 1 hides it; both
		// branches set visibility because a recycled row may carry the other state.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.catalogView.setVisibility(View.VISIBLE);
		} else {
			holder.catalogView.setVisibility(View.GONE);
		}

		ImageLoader.loadImage(holder.iconView, ((CatalogItem) items.get(position)).getIconUrl(), iconSize, iconSize, 0f,
				R.drawable.default_icon_9u);

		// Names longer than six characters are cut to their first six; a null name throws
		// NullPointerException here.
		String gameName = ((CatalogItem) items.get(position)).getName();
		if (gameName.length() > 6) {
			holder.nameText.setText(gameName.substring(0, 6));
		} else {
			holder.nameText.setText(gameName);
		}
		// Both values must parse as integers. Any type other than 0, 1 or 2 leaves the badge views
		// as the recycled row had them.
		int flag_type = Integer.parseInt(((CatalogItem) items.get(position)).getType());
		int badge_number = Integer.parseInt(((CatalogItem) items.get(position)).getBadgeCount());
		switch (flag_type) {
		case 0:
			holder.flagNumText.setVisibility(View.GONE);
			holder.flagPointView.setVisibility(View.GONE);
			break;
		case 1:
			holder.flagNumText.setVisibility(View.VISIBLE);
			holder.flagPointView.setVisibility(View.GONE);
			// Count display, traced: 5 shows "5", 150 shows "99+", 0 or less hides the text.
			if (badge_number > 0 && badge_number <= 99) {
				holder.flagNumText.setText("" + badge_number);
			}
			if (badge_number > 99) {
				holder.flagNumText.setText("99+");
			}
			if (badge_number <= 0) {
				holder.flagNumText.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (badge_number > 0) {
				holder.flagNumText.setVisibility(View.GONE);
				holder.flagPointView.setVisibility(View.VISIBLE);
			} else {
				holder.flagNumText.setVisibility(View.GONE);
				holder.flagPointView.setVisibility(View.GONE);
			}
			break;
		}
		// Guide text is shown only when non-null and non-empty, cut to its first ten characters;
		// otherwise it is hidden so a recycled row drops its old hint.
		if (((CatalogItem) items.get(position)).getGuideText() != null
				&& !((CatalogItem) items.get(position)).getGuideText().equals("")) {
			String guideText = ((CatalogItem) items.get(position)).getGuideText();
			holder.guideText.setVisibility(View.VISIBLE);
			if (guideText.length() > 10) {
				holder.guideText.setText(guideText.substring(0, 10));
			} else {
				holder.guideText.setText(guideText);
			}
		} else {
			holder.guideText.setVisibility(View.GONE);
		}
		// A non-empty url loads the guide picture at imageSize square, with the default icon
		// passed as the fallback drawable.
		if(!TextUtils.isEmpty(((CatalogItem) items.get(position)).getGuideIconUrl())){
			ImageLoader.loadImage(holder.guidePicView, ((CatalogItem) items.get(position)).getGuideIconUrl(), imageSize, imageSize, 0f, R.drawable.default_icon_9u);
		} else {
			// no url: clears a recycled row's picture and drops its pending load
			ImageLoader.loadImage(holder.guidePicView, null, 0);
		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getSectionForPosition(int position) {
		return ((CatalogItem) items.get(position)).getSectionKey().hashCode();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			if (((CatalogItem) items.get(i)).getSectionKey().hashCode() == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

}
