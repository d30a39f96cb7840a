/*
 * Home-page headlines panel listing ads: an optional picture ad first, then word ads, all taken
 * from the headline in IndexPage's home page data. When the load state changes, it builds one
 * AdItem per ad for show tracking and posts a HeadlinesAdapterUpdater with the ads and those
 * items. A tap opens the ad's URL with tracking parameters and reports the click. pickColor gives
 * each distinct key one of three rounded backgrounds and remembers it.
 */
package cn.brivovia.game9.biz.main;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.CustomListView;
import cn.brivovia.game9.biz.main.common.ViewPanel;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Adm;
import cn.brivovia.game9.model.parcel.home.AdItem;
import cn.brivovia.game9.model.parcel.home.Headline;
import cn.brivovia.game9.model.parcel.home.HomePageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HeadlinesPanel extends ViewPanel implements AdapterView.OnItemClickListener, MessageListener {
    /**
     * This order sets the sequence pickColor hands out: radius_blue, then radius_orange, then
     * radius_yellow, then radius_blue again.
     */
    private static final int[] radiusDrawables = new int[]{ R.drawable.radius_blue, R.drawable.radius_orange, R.drawable.radius_yellow};
    HeadlinesAdapter adapter;
    private Headline headline;
    List headlineItems;
    /**
     * Key-to-drawable memory for pickColor; nothing here clears it, so a key keeps its drawable
     * across reloads.
     */
    private HashMap colorByKey = new HashMap();
    private int colorIndex = 0;
    private TextView titleView;
    CustomListView listView;
    int picWidth;
    int picHeight;
    private int roundRadius;

    public HeadlinesPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater.inflate(R.layout.home_page_top_news_list_layout, this);
        this.titleView = (TextView)this.findViewById(R.id.headerLayout).findViewById(R.id.tvTitle);
        this.titleView.setText(R.string.head_lines);
        this.listView = (CustomListView)this.findViewById(R.id.list);
        this.listView.setOnItemClickListener(this);
        // Sizes are read in pixels once, at construction.
        this.picWidth = this.getResources().getDimensionPixelSize(R.dimen.ad_pic_width);
        this.picHeight = this.getResources().getDimensionPixelSize(R.dimen.ad_pic_height);
        this.roundRadius = this.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect_2);
    }

    @Override
    public void load() {
    }

    @Override
    public void onLoadStateChanged(int state) {
        HomePageData data = IndexPage.getInstance().getHomePageData();
        if(data != null) {
            this.headline = data.headline;
            if(this.headline != null) {
                Adm picAdm = this.headline.getHeadlinesPicAdm();
                List wordAdms = this.headline.getHeadlinesWordAdms();
                // State 5 is reported only when there is neither a picture ad nor any word ad; a
                // missing headline gives the same state, while null home page data leaves the
                // state unchanged.
                if(picAdm == null && (wordAdms == null || wordAdms.size() <= 0)) {
                    this.updateDataLoadState(5, true);
                } else {
                    this.updateDataLoadState(2, true);
                    ArrayList items;
                    if(picAdm != null) {
                        // The picture ad's item goes first: with a picture and 3 word ads, items
                        // gets capacity 4, with the picture at index 0 and the word ads at 1 to 3.
                        items = new ArrayList(wordAdms.size() + 1);
                        items.add(AdItem.wrap(AdStatInfo.createFromAdm(picAdm, "ad_show", "sy")));
                    } else {
                        items = new ArrayList(wordAdms.size());
                    }

                    for(int i = 0; i < wordAdms.size(); ++i) {
                        items.add(AdItem.wrap(AdStatInfo.createFromAdm((Adm)wordAdms.get(i), "ad_show", "sy")));
                    }

                    ThreadPools.post(new HeadlinesAdapterUpdater(this, picAdm, wordAdms, items));
                }
            } else {
                this.updateDataLoadState(5, true);
            }
        }

    }

    @Override
    public void recycle() {
        // Recycling removes this panel's registration for headline messages at IndexPage.
        IndexPage.getInstance().unregister(MainMessage.MESSAGE_HEAD_LINES, this);
    }

    @Override
    public void onScrollOffset(int offset) {
    }

    @Override
    public boolean onMessage(Message message) {
        return true;
    }

    // Gives each distinct key a rounded background, cycling through the three drawables
    int pickColor(int position, String key) {
        int result;
        if(TextUtils.isEmpty(key)) {
            result = -1;
        } else {
            Integer drawable = (Integer)this.colorByKey.get(key);
            if(drawable == null) {
                drawable = radiusDrawables[this.colorIndex];
                this.colorByKey.put(key, drawable);
                ++this.colorIndex;
                if(this.colorIndex >= 3) {
                    this.colorIndex = 0;
                }
            }

            result = drawable;
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(this.headline != null) {
            Adm item = (Adm)this.adapter.getItem(position);
            // Rows whose ad has no URL do nothing on tap.
            if(!TextUtils.isEmpty(item.url)) {
                this.trackAdClick(item, position);
            }

        }
    }

    private void trackAdClick(Adm adm, int position) {
        GameUtil.switchToPage((String)null, (JSONObject)null,
                StatHelper.buildStatUrl(adm.url, "sy", "tt", adm.adpId, adm.admId));
        if(this.headlineItems != null && this.headlineItems.size() > 0) {
            // If items were built, the show-tracking item at the same position is also reported
            // under sy.
            StatHelper.sendStatFromGameNamed(((AdItem) this.headlineItems.get(position)).game, "sy");
        }

        // The reported position is 1-based, and the game id field is sent only for ads with a
        // positive gameId.
        StatHelper.sendStatFields("index", "tt", adm.gameId > 0 ? String.valueOf(adm.gameId) : null, null,
                String.valueOf(position + 1));
    }

    @Override
    public void clearData() {
        // Clearing leaves the data in place and only redraws and re-measures the list.
        this.refreshAdapter();
    }

    final void refreshAdapter() {
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            this.listView.setListViewHeightBasedOnChildren();
        }
    }
}
