/*
 * Lists the game bookmarks from BookmarkDao by title, and lets the user open or delete them.
 * load() refills items and the adapter together, so a list position always indexes the matching
 * StatItem in items. The tap and long-press handlers rely on that to map a row back to its url or
 * itemId. The view and the listeners are set up only on the first onCreateView, because
 * BaseFragment keeps rootView when the view is re-created.
 */
package cn.brivovia.game9.biz.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.db.BookmarkDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.StatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites screen (page 1010): the bookmarked game pages, newest first. A tap opens the page,
 * a long press removes it.
 */
public class FavoritesFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Raw list of StatItem objects, kept in the same order as the titles in the adapter.
	 */
	private final List items = new ArrayList();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The page is built once, and later calls reuse rootView without reloading. After that,
		// only a long-press delete reloads the list.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.favorites_page, container, false);
			findView(R.id.btnHeaderBarBack).setOnClickListener(this);
			((TextView) findView(R.id.tvHeaderBarTitle)).setText(R.string.menu_favorite);
			ListView listView = (ListView) findView(R.id.favorites_listview);
			adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			load();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void load() {
		items.clear();
		items.addAll(ServiceLocator.get(BookmarkDao.class).getGameBookmarks());
		adapter.clear();
		for (Object item : items) {
			adapter.add(((StatItem) item).title);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnHeaderBarBack) {
			goBack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = ((StatItem) items.get(position)).url;
		// The url's query parameters are passed to resolvePageType to choose the target page type,
		// and the same url becomes the page url.
		GameUtil.switchToPage(GameUtil.resolvePageType(url, GameUtil.parseQueryParams(url, false), null), null, url);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The bookmark is deleted by its itemId, and the list is then reloaded from the DAO, so
		// items and the adapter stay in step.
		ServiceLocator.get(BookmarkDao.class).deleteBookmarkById(((StatItem) items.get(position)).itemId);
		load();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
