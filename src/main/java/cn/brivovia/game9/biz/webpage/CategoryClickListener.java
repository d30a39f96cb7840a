/*
 * Click handler for the category grids: setTag records the tapped category's tag, and onClick, if
 * that tag differs from the page's cateTag, stores it, logs a stat and reloads the rank page, then
 * closes both panels after CLICK_DELAY_MS.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;

import cn.brivovia.game9.biz.stat.StatManager;

class CategoryClickListener implements TagSelectListener {
	final CategoryRankPage owner;
	String tag;
	
	CategoryClickListener(final CategoryRankPage owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(final View v) {
		if (!tag.equals(owner.cateTag)) {
			owner.cateTag = tag;
			StatManager.getInstance().addStat("tab_categorylist", "" + owner.cateTag, "", "");
			
			this.owner.loadRankPage(owner.cateTag, owner.rankTag);

		}
		owner.categoryText.postDelayed(new ClosePanelsTask(this), CategoryRankPage.CLICK_DELAY_MS);
	}
	
	@Override
	public void setTag(final String text) {
		tag = text;
	}
}
