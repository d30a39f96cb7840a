/*
 * Handles taps on search dropdown rows: the clear row opens the confirmation dialog, a history row
 * reruns that search, and a suggestion row opens the game's detail page, with each tap logged to
 * StatManager and the tapped text pushed to the front of history and saved.
 */
package cn.brivovia.game9.biz.search;

import android.view.View;
import android.widget.AdapterView;

import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.util.IoUtils;

class HistoryItemClickListener implements AdapterView.OnItemClickListener
{
    
    final SearchPage owner;
    
    HistoryItemClickListener(SearchPage page)
    {
        owner = page;
    }
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // in history mode the last row is the "clear history" entry
        if (i >= adapterview.getCount() - 1 && owner.historyAdapter.historyMode)
        {
            IoUtils.hideSoftInput(owner.app, owner.searchEdit.getWindowToken());
            owner.showClearHistoryDialog();
            return;
        }
        
        // The typed text is saved before history mode overwrites the edit field below.
        owner.app.getPrefs().edit().putString("pref_key_search_word_value", owner.searchEdit.getText().toString()).commit();
        String s = (String)owner.historyAdapter.getItem(i);
        if (owner.historyAdapter.isHistoryMode())
        {
            owner.searchEdit.setText(s);
            owner.showSearchResult(s);
            StatManager
                .getInstance().addStat((new StringBuilder()).append("btn_words`ss_ls`").append(s).append("`").toString());
        } else
        {
            // The position is reused for the game id only after getItem has read the name at that
            // position.
            i = owner.historyAdapter.getGameIdAt(i);
            owner.openGameDetail(i, s);
            StatManager.getInstance().addStat((new StringBuilder()).append("detail_game`ss_lx`").append(i).append("`").toString());
        }
        IoUtils.hideSoftInput(owner.app, owner.searchEdit.getWindowToken());
        // In suggestion mode the game name, not the typed text, is what enters history.
        owner.historyAdapter.addHistory(s);
        owner.saveSearchHistory();
    }
}
