/*
 * Backs the search page's dropdown list, which switches between recent search history and server
 * suggestions. History is a most-recent-first list capped at 30, persisted by the page as one
 * backquote-joined string built by getHistoryJoined and read back by loadHistory; setSuggestions
 * and showHistory flip the mode, and every change calls notifyDataSetChanged so the list redraws.
 */
package cn.brivovia.game9.biz.search;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.model.parcel.search.AutoCompleteWord;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

class HistoryAdapter extends BaseAdapter
{

    private LinkedList history;
    boolean historyMode;
    Comparator comparator;
    final SearchPage owner;
    private List suggestions;

    HistoryAdapter(SearchPage searchpage)
    {
        owner = searchpage;
        history = new LinkedList();
        historyMode = true;
        comparator = new LengthComparator(this);
    }

    /**
     * History mode adds one row for the clear-history entry, so three entries give four rows, but
     * an empty history shows no rows at all, not even the clear row.
     */
    public int getCount()
    {
        if (historyMode)
        {
            if (history.size() > 0)
                return history.size() + 1;
            else
                return 0;
        }
        if (suggestions != null)
            return suggestions.size();
        else
            return 0;
    }

    /**
     * Returns null, not an empty string, when there is no history; "a" and "b" are joined as
     * "a`b".
     */
    final String getHistoryJoined()
    {
        String s = null;
        if (history.size() > 0)
        {
            StringBuilder stringbuilder = new StringBuilder();
            LinkedList linkedlist = history;
            int i = 0;
            String s1;
            for (Iterator iterator = linkedlist.iterator(); iterator.hasNext();)
            {
                s1 = (String)iterator.next();
                stringbuilder.append(s1);
                i++;
                if (i < history.size())
                    stringbuilder.append('`');
            }

            s = stringbuilder.toString();
        }
        return s;
    }

    /**
     * Tokens are appended to whatever is already in the list without clearing it, and
     * StringTokenizer skips empty pieces, so "a``b" loads as two entries.
     */
    void loadHistory(String s)
    {
        // stored history entries are separated by backquotes
        StringTokenizer tokenizer = new StringTokenizer(s, "`");
        while (tokenizer.hasMoreTokens())
        {
            String s1 = tokenizer.nextToken();
            history.add(s1);
        }
        notifyDataSetChanged();
    }

    /**
     * In history mode the index must be below history.size(); the extra clear row has no item, so
     * the click listener checks for it before calling here.
     */
    public Object getItem(int i)
    {
        if (historyMode)
            return history.get(i);
        else
            return ((AutoCompleteWord)suggestions.get(i)).name;
    }

    /**
     * Only valid in suggestion mode, since it reads the suggestion list directly.
     */
    public int getGameIdAt(int i)
    {
        return ((AutoCompleteWord)suggestions.get(i)).gameid;
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

   
    /**
     * Rows are recycled, so each branch sets every child's visibility; otherwise a recycled clear
     * row would keep its hidden icon and buttons.
     */
    public View getView(int i, View view, ViewGroup viewgroup)
    {
    	ViewHolder holder;
        if (view == null)
        {
            view = LayoutInflater.from(owner.getActivity()).inflate(cn.brivovia.game9.R.layout.home_brivovia_search_history_listview_item, null);
            holder = new ViewHolder(owner);
            holder.iconView = (ImageView)view.findViewById(cn.brivovia.game9.R.id.btnItemIcon);
            holder.keywordView = (TextView)view.findViewById(cn.brivovia.game9.R.id.tvKeyword);
            holder.addButton = (ImageView)view.findViewById(cn.brivovia.game9.R.id.btnItemAdd);
            holder. addButton.setOnClickListener(owner);
            holder.addBackground = (ImageView)view.findViewById(cn.brivovia.game9.R.id.btnItemAddBG);
            holder.addBackground.setOnClickListener(owner);
            holder.clearView = (TextView)view.findViewById(cn.brivovia.game9.R.id.tvClearHistory);
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder)view.getTag();
        }
        // The row past the last history entry is the clear-history row.
        if (historyMode && i >= history.size())
        {
        	holder.iconView.setVisibility(View.GONE);
        	holder.keywordView.setText("");
        	holder.addButton.setVisibility(View.GONE);
        	holder.addBackground.setVisibility(View.GONE);
        	holder.clearView.setVisibility(View.VISIBLE);
        } else
        {
        	holder.keywordView.setText((String)getItem(i));
        	holder.keywordView.setTextColor(owner.app.getResources().getColor(cn.brivovia.game9.R.color.black));
        	holder.keywordView.setGravity(Gravity.LEFT);
        	holder.iconView.setVisibility(View.VISIBLE);
            if (isHistoryMode())
            	holder.iconView.setImageResource(cn.brivovia.game9.R.drawable.search_icon_time);
            else
            	holder.iconView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addBackground.setVisibility(View.VISIBLE);
            holder.clearView.setVisibility(View.GONE);
        }
        return view;
    }

    final void clearHistory()
    {
        history.clear();
        // Also removes the saved copy under "search_history" so history does not return on the
        // next load.
        owner.app.getPrefs().edit().remove("search_history").commit();
        notifyDataSetChanged();
    }

    /**
     * A repeated term moves to the front instead of duplicating; a new term evicts the oldest once
     * 30 are held, so the list never exceeds 30.
     */
    final void addHistory(String s)
    {
        int i = history.indexOf(s);
        if (i != -1)
        {
            s = (String)history.remove(i);
            history.addFirst(s);
        } else
        {
            if (history.size() >= 30)
                history.removeLast();
            history.addFirst(s);
        }
        notifyDataSetChanged();
    }

    final void showHistory()
    {
        historyMode = true;
        notifyDataSetChanged();
    }

    public boolean isHistoryMode()
    {
        return historyMode;
    }

    void setSuggestions(List list)
    {
        historyMode = false;
        suggestions = list;
        notifyDataSetChanged();
    }
}
