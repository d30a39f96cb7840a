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
        if (i >= adapterview.getCount() - 1 && owner.adapter.historyMode)
        {
            IoUtils.hideSoftInput(owner.activity, owner.searchEdit.getWindowToken());
            owner.showClearHistoryDialog();
            return;
        }
        
        owner.activity.getAppPreferences().edit().putString("pref_key_search_word_value", owner.searchEdit.getText().toString()).commit();
        String s = (String)owner.adapter.getItem(i);
        if (owner.adapter.isHistoryMode())
        {
            owner.searchEdit.setText(s);
            SearchPage
                .access$600(owner, s);
            StatManager
                .getInstance().addStat((new StringBuilder()).append("btn_words`ss_ls`").append(s).append("`").toString());
        } else
        {
            i = owner.adapter.getGameIdAt(i);
            SearchPage
                .access$300(owner, i, s);
            StatManager.getInstance().addStat((new StringBuilder()).append("detail_game`ss_lx`").append(i).append("`").toString());
        }
        IoUtils.hideSoftInput(owner.activity, owner.searchEdit.getWindowToken());
        owner.adapter.addHistory(s);
        owner.saveSearchHistory();
    }
}
