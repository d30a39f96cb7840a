/*
 * Shows the home navigation grid and keeps a count badge on its "礼包" item. The grid starts
 * invisible. load() builds NavigationAdapter, and onLoadStateChanged either replaces the item
 * names from the home page's navList through NavigationPanelUpdater or shows the grid with the
 * names from R.array.nav_names. The count lives in the application cache under
 * "UCGC.gift.newCount"; when it is absent, IndexPage is asked for it and the answer arrives in
 * onMessage. Taps map each item's name to a page, URL and stat code.
 */
package cn.brivovia.game9.biz.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.main.common.ViewPanel;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.parcel.home.HomePageData;

import java.util.ArrayList;

public class NavigationPanel extends ViewPanel implements AdapterView.OnItemClickListener, MessageListener {
    String[] navNames;
    NavigationAdapter navAdapter;
    /**
     * Count shown on the badge; setGiftCount never stores a value below zero.
     */
    private int giftCount = 0;
    GridView navGrid;

    public NavigationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater.inflate(R.layout.navigation_bar, this);
        this.navGrid = (GridView) findViewById(R.id.nav_grid);
        this.navGrid.setOnItemClickListener(this);
        // Stays hidden until onLoadStateChanged decides which item names to use.
        this.navGrid.setVisibility(View.INVISIBLE);
    }

    @Override
    public void load() {
        initAdapter();
    }

    @Override
    public void clearData() {
        refreshGiftCount();
    }

    private void refreshGiftCount() {
        String currGiftCount = BrivoViaClientApplication.getCache("UCGC.gift.newCount", "-1");// 持久化信息
        // "-1" is the default returned when nothing is cached, so it means the count is unknown
        // and must be fetched; any other string is parsed, and an unparsable one leaves giftCount
        // as it was while the adapter still redraws.
        if ("-1".equals(currGiftCount)) {
            Message msg = IndexPage.getInstance().obtainMessage(this, MainMessage.MESSAGE_GET_GIFT_INCR_COUNT);
            IndexPage.getInstance().sendMessage(msg);
            updateDataLoadState(1, true);
        } else {
            try {
                setGiftCount(Integer.parseInt(currGiftCount));
            } catch (NumberFormatException e) {
            }
            // navAdapter exists only after load(), so this branch needs load() to have run first.
            this.navAdapter.notifyDataSetChanged();
            updateDataLoadState(2, true);
        }
    }

    private void initAdapter() {
        this.navNames = getResources().getStringArray(R.array.nav_names);
        this.navAdapter = new NavigationAdapter(this);
        this.navGrid.setAdapter(this.navAdapter);
    }

    void updateBadge(TextView view, String name) {
        if ("礼包".equals(name)) {
            // Visibility 0 is View.VISIBLE. Counts above 99 are capped in the text: 150 shows
            // "99+", 7 shows "7", and 0 hides the badge.
            int visibleness = this.giftCount > 0 ? 0 : View.INVISIBLE;
            view.setVisibility(visibleness);
            if (visibleness == View.VISIBLE) {
                String text = this.giftCount > 99 ? "99+" : String.valueOf(this.giftCount);
                view.setText(text);
            }
        } else {
            // Every item other than "礼包" always hides its badge.
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void applyNavNames(ArrayList list) {
        // Takes exactly as many names as the resource array holds, in order; extra entries in list
        // are ignored.
        String[] navNames = new String[this.navNames.length];

        int i = 0;
        while (i < navNames.length) {
            navNames[i] = ((String) list.get(i));
            i++;
        }

        this.navNames = navNames;
        ThreadPools.post(new NavigationPanelUpdater(this));
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String stat = null;
        String pageName = null;
        String url = null;

        NavigationViewHolder holder = (NavigationViewHolder) view.getTag();
        // A row without a holder tag is ignored. An unmatched name leaves page, URL and stat null
        // but still reaches switchToTabPage and sendStatFields.
        if (holder != null) {
            String itemName = holder.itemName;
            if ("网游".equals(itemName)) {
                pageName = "netgame";
                url = "/netgame.html";
                stat = "wy";
            } else if ("新游".equals(itemName)) {
                pageName = "common";
                url = "/newgame.html";
                stat = "xy";
            } else if ("论坛".equals(itemName)) {
                stat = "lt";
                pageName = "forum";
            } else if ("礼包".equals(itemName)) {
                // Opening this item clears the count, sets its cache to "0" and tells IndexPage
                // the count changed.
                setGiftCount(0);
                Message msg = IndexPage.getInstance().obtainMessage(this, MainMessage.MESSAGE_GIFT_COUNT_CHANGED);
                IndexPage.getInstance().sendMessage(msg);
                stat = "lbfh";
                pageName = "gift";
            } else if ("破解".equals(itemName)) {
                stat = "pj";
                pageName = "collection_crack";
            } else if ("必玩".equals(itemName)) {
                pageName = "common";
                stat = "bw";
                url = "/collection/worth.html";
            }
            GameUtil.switchToTabPage(pageName, -1, url, null);
            this.navAdapter.notifyDataSetChanged();
            StatHelper.sendStatFields("index", stat, null, null, "1");
        }
    }

    @Override
    public void onLoadStateChanged(int state) {
        refreshGiftCount();
        HomePageData data = IndexPage.getInstance().getHomePageData();
        if (data != null) {
            ArrayList list = data.navList;
            // A navList of six or more names replaces the defaults; a shorter or null list shows
            // the grid with the resource names, and null home page data leaves the grid hidden.
            if ((list != null) && (list.size() >= 6)) {
                applyNavNames(list);
            } else {
                this.navGrid.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScrollOffset(int offset) {
    }

    @Override
    public void recycle() {
        IndexPage.getInstance().unregister(MainMessage.MESSAGE_NAV_INFO, this);
    }

    @Override
    public boolean onMessage(Message msg) {
        // Only MESSAGE_GET_GIFT_INCR_COUNT is handled; other messages are still reported as
        // handled by returning true.
        if (msg.what == MainMessage.MESSAGE_GET_GIFT_INCR_COUNT.ordinal()) {
            Bundle data = msg.getData();
            setGiftCount(data.getInt("incrCount"));

            SharedPreferences.Editor editor = BrivoViaClientApplication.getInstance().getPrefs().edit();
            long currTime = data.getLong("currTime");
            editor.putString("get_gift_incr_count_last_time", String.valueOf(currTime));
            // commit writes the fetch time synchronously, stored as a string.
            editor.commit();

            // Load state 5 is reported for a zero count, 2 otherwise.
            updateDataLoadState(this.giftCount == 0 ? 5 : 2, false);
            this.navAdapter.notifyDataSetChanged();
        }
        return true;
    }

    private void setGiftCount(int count) {
        // Negative counts are ignored, leaving both the field and the cache unchanged; e.g. -3
        // keeps a previous 4.
        if (count >= 0) {
            this.giftCount = count;
            BrivoViaClientApplication.putCache("UCGC.gift.newCount", String.valueOf(this.giftCount));
        }
    }

}
