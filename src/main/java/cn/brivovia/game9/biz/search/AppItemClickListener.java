/*
 * Opens the game detail page for a tapped row in the search page's game list. It reads the entry
 * from the page's current adapter, which showAdGame replaces, and passes along the current
 * keyword.
 */
package cn.brivovia.game9.biz.search;

import android.view.View;
import android.widget.AdapterView;

import cn.brivovia.game9.biz.download.item.GameEntry;

class AppItemClickListener implements AdapterView.OnItemClickListener {

	final SearchPage searchPage;
	
	AppItemClickListener(SearchPage searchPage) {
		this.searchPage = searchPage;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		GameEntry ge = (GameEntry) searchPage.downloadAdapter.getItem(position);
		final int gameId = ge.getGameId();
		final String keyWord = searchPage.getKeyword();
		searchPage.openGameDetail(gameId,keyWord);
	}
}
