/*
 * Caches the child views of one dropdown row so HistoryAdapter.getView looks them up once per
 * inflated row and reuses them from the view tag.
 */
package cn.brivovia.game9.biz.search;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
	    public ImageView iconView;
		public TextView keywordView;
		public TextView clearView;
		public ImageView addButton;
		public ImageView addBackground;
		final SearchPage owner;
		
		public ViewHolder( SearchPage searchpage)
	    {
	        owner = searchpage;
	    }
}
