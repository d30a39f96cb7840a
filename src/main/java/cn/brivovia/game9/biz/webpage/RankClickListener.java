/*
 * Rank counterpart of CategoryClickListener: setTag stores the tapped rank's tag, and onClick, if
 * that tag differs from the page's rankTag, stores it, logs a stat and reloads the rank page, then
 * closes both panels after CLICK_DELAY_MS.
 */
package cn.brivovia.game9.biz.webpage;

import android.view.View;

import cn.brivovia.game9.biz.stat.StatManager;

class RankClickListener implements RankSelectListener {
	final CategoryRankPage owner;
	String tag;

	RankClickListener(final CategoryRankPage owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final View v) {
		if (!tag.toString().equals(owner.rankTag)) {
			owner.rankTag = tag;
			StatManager.getInstance().addStat("tab_categorylist", "" + owner.rankTag, "", "");

			this.owner.loadRankPage(owner.cateTag, owner.rankTag);

		}
		owner.categoryText.postDelayed(new RankClosePanelsTask(this), CategoryRankPage.CLICK_DELAY_MS);
	}

	@Override
	public void setTag(final String text) {
		tag = text;
	}
}
