/*
 * Backs the installed-games list in MyGamesFragment. Each row shows an InstalledGameItem's name,
 * icon, play time and traffic use, along with an action button and five launch views. The adapter
 * reads shared state from its fragment, such as the inflater, PackageManager, traffic data and
 * text strings, and that fragment is the click listener for every row. addItem and removeItem
 * change the list, tell the fragment's mAdapter to refresh and call updateListLayoutParams.
 * getView reuses rows through a view holder and then hands the bound holder to the fragment's
 * bindItemView for the rest of the row.
 */
package cn.brivovia.game9.biz.download2;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.biz.main.common.DownloadStateViews;
import cn.brivovia.game9.biz.traffic.TrafficMonitor;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.NetworkMonitorApp;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.gamemanager.biz.util.NativeUtil;

import java.util.ArrayList;
import java.util.List;

class InstalledGamesAdapter extends BaseAdapter {
    final MyGamesFragment fragment;

    /**
     * Can be null when the constructor is given null; getCount reports 0 in that case.
     */
    private List items;

    public InstalledGamesAdapter(MyGamesFragment fragment, List items) {
        this.items = new ArrayList();
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Inserts the item at index, then refreshes through the fragment's mAdapter and
     * updateListLayoutParams. Any exception, such as an index beyond the list size or a null list,
     * is logged and false is returned.
     */
    public boolean addItem(int index, InstalledGameItem item) {
        boolean c;
        try {
            this.items.add(index, item);
            this.fragment.mAdapter.notifyDataSetChanged();
            this.fragment.updateListLayoutParams();
            c = true;
        } catch (Exception e) {
            Logger.error(e);
            c = false;
        }
        return c;
    }

    public boolean removeItem(InstalledGameItem item) {
        boolean c = false;
        try {
            // An item not in the list returns false without any refresh. InstalledGameItem does
            // not override equals, so remove matches only the same instance.
            if (!this.items.remove(item)) {
            } else {
                this.fragment.mAdapter.notifyDataSetChanged();
                this.fragment.updateListLayoutParams();
                c = true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return c;
    }

    public List getItems() {
        return this.items;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Row ids are simply positions, so they shift when items are inserted or removed.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        InstalledGameViewHolder holder;
        // On first use of a row, this inflates it, builds the holder and wires the views; recycled
        // rows skip all of this and take the holder from the tag.
        if (convertView == null) {
            View result;
            holder = new InstalledGameViewHolder(this.fragment);
            convertView = this.fragment.mInflater.inflate(R.layout.main_my_games_play_games_listview_item, null);
            holder.itemView = convertView.findViewById(R.id.item);
            DownloadStateViews.setDownloadState(holder.itemView, 2);
            holder.icon = (RecyclingImageView) holder.itemView.findViewById(R.id.ivAppIcon);
            holder.nameText = (TextView) holder.itemView.findViewById(R.id.tvAppName);
            holder.stateIcon = (RecyclingImageView) holder.itemView.findViewById(R.id.ivStateIcon);
            result = holder.itemView.findViewById(R.id.btnItemButton);
            holder.actionButton = (ListViewItemButton) result;
            // Every clickable part of the row reports to the fragment as its listener.
            holder.actionButton.setOnClickListener(this.fragment);
            ((ListViewItemButton) result).setText(this.fragment.getString(R.string.open));
            holder.expandable = convertView.findViewById(R.id.expandable);
            holder.playTimesText = (TextView) holder.itemView.findViewById(R.id.tvPlayTimes);
            holder.wifiText = (TextView) holder.itemView.findViewById(R.id.tvNetWorkMonitorWifi);
            holder.gprsText = (TextView) holder.itemView.findViewById(R.id.tvNetWorkMonitorGprs);
            holder.wifiIcon = (ImageView) holder.itemView.findViewById(R.id.ivWifi);
            holder.gprsIcon = (ImageView) holder.itemView.findViewById(R.id.ivGprs);
            result = convertView.findViewById(R.id.launch1);
            holder.launchDetail = result;
            result.setOnClickListener(this.fragment);
            result = convertView.findViewById(R.id.launch2);
            holder.launchGift = result;
            result.setOnClickListener(this.fragment);
            result = convertView.findViewById(R.id.launch3);
            holder.launchStrategies = result;
            result.setOnClickListener(this.fragment);
            result = convertView.findViewById(R.id.launch4);
            holder.launchForum = result;
            result.setOnClickListener(this.fragment);
            result = convertView.findViewById(R.id.launch5);
            holder.launchExtra = result;
            result.setOnClickListener(this.fragment);
            holder.giftIndicator = (ImageView) convertView.findViewById(R.id.ivGiftIcon);
            holder.moreMark = (ImageView) convertView.findViewById(R.id.strategiesIcon);
            holder.strategyMark = (ImageView) convertView.findViewById(R.id.strategiesIconMenu);
            holder.giftMark = (ImageView) convertView.findViewById(R.id.giftIconMenu);
            holder.networkLayout = holder.itemView.findViewById(R.id.llNetwork);
            holder.emptyView = convertView.findViewById(R.id.emptyView);
            holder.newIcon = holder.itemView.findViewById(R.id.newIcon);
            result = holder.launchDetail.findViewById(R.id.ivDetail);
            holder.detailIcon = result;
            result = holder.launchDetail.findViewById(R.id.tvDetail);
            holder.detailLabel = result;
            result = holder.launchGift.findViewById(R.id.ivGift);
            holder.giftIcon = result;
            result = holder.launchGift.findViewById(R.id.tvGift);
            holder.giftLabel = result;
            result = holder.launchStrategies.findViewById(R.id.ivStrategies);
            holder.strategyIcon = result;
            result = holder.launchStrategies.findViewById(R.id.tvStrategies);
            holder.strategyLabel = result;
            result = holder.launchForum.findViewById(R.id.ivForum);
            holder.forumIcon = result;
            result = holder.launchForum.findViewById(R.id.tvForum);
            holder.forumLabel = result;
            // The holder is tagged on the row and on each clickable view, so a click handler can
            // get the row's holder from whichever view was clicked.
            convertView.setTag(holder);
            holder.actionButton.setTag(holder);
            holder.expandable.setTag(holder);
            holder.launchDetail.setTag(holder);
            holder.launchGift.setTag(holder);
            holder.launchStrategies.setTag(holder);
            holder.launchForum.setTag(holder);
            holder.launchExtra.setTag(holder);
        } else {
            holder = (InstalledGameViewHolder) convertView.getTag();
        }
        InstalledGameItem item = (InstalledGameItem) getItem(position);
        InstalledGameInfo game = item.gameInfo;
        // A null gameInfo returns the row untouched, so a recycled view keeps the previous row's
        // content.
        if (game != null) {
            int i = item.gameInfo.gameId;
            // Names are cached in item.label only for games with a positive gameId; other games
            // are read with loadLabel on every bind. Example: a gameId of 0 leaves label null, so
            // loadLabel runs each time the row is shown.
            if (item.label == null) {
                if (game.gameId > 0) {
                    item.label = game.gameName;
                    holder.nameText.setText(item.label);
                } else {
                    holder.nameText.setText(game.loadLabel(this.fragment.mPackageManager, null));
                }
            } else {
                holder.nameText.setText(item.label);
            }
            // When the file at sourceDir is gone, the game's data is reloaded from the current
            // PackageInfo. If the package is no longer found, the exception is ignored and the old
            // data is used.
            if (!NativeUtil.fileExists(game.sourceDir)) {
                try {
                    game.load(this.fragment.mPackageManager.getPackageInfo(game.packageName, 0));
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            holder.icon.setBackgroundDrawable(game.loadIcon(this.fragment.mPackageManager));
            bindPlayInfo(holder, game);
            // Set on every bind, because a recycled holder moves between positions.
            holder.position = position;
            this.fragment.bindItemView(holder, item);
            // Both branches set the visibility because a recycled row still carries the previous
            // item's state.
            if (item.isNew) {
                holder.newIcon.setVisibility(View.VISIBLE);
            } else {
                holder.newIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Fills the play-time line and the traffic area from the fragment's mTrafficJson entry for the
     * game's package name. One of three outcomes decides the traffic area. Any wifi or mobile
     * traffic shows it. An entry without traffic shows mNetworkNoneText. No entry makes the area
     * INVISIBLE. Any exception is logged and the rest of this method is skipped.
     */
    private void bindPlayInfo(InstalledGameViewHolder holder, InstalledGameInfo game) {
        try {
            boolean network = false;
            boolean playedBefore = true;
            String pn = game.packageName;
            if (this.fragment.mTrafficJson == null || (!this.fragment.mTrafficJson.has(pn))) {
                holder.playTimesText.setText(this.fragment.mPlayTimesNoneText);
                playedBefore = false;
            } else {
                NetworkMonitorApp app = (NetworkMonitorApp) this.fragment.mTrafficJson.get(pn);
                // Play time is endTime - startTime, and zero or a negative value counts as no play
                // time. Example: startTime 1000 and endTime 61000 give 60000, which is passed to
                // formatDuration as an int.
                long t = app.endTime - app.startTime;
                if (t > 0) {
                    StringBuilder sb = new StringBuilder();
                    // The text is the time-ago of startTime, then mPlayTimesText, then the
                    // formatted duration.
                    sb.append(this.fragment.formatTimeAgo(app.startTime)).append(this.fragment.mPlayTimesText)
                            .append(IoUtils.formatDuration((int) t));
                    holder.playTimesText.setText(sb.toString());
                } else {
                    holder.playTimesText.setText(this.fragment.mPlayTimesNoneText);
                }
                Logger.log("", Long.valueOf(app.wifi),
                        TrafficMonitor.formatTraffic(app.wifi).toString());
                // The wifi and mobile figures are shown only when above zero, and either one sets
                // network so the area is shown.
                if (app.wifi > 0) {
                    holder.wifiText.setText(TrafficMonitor.formatTraffic(app.wifi));
                    holder.wifiText.setVisibility(View.VISIBLE);
                    holder.wifiIcon.setVisibility(View.VISIBLE);
                    network = true;
                } else {
                    holder.wifiText.setVisibility(View.GONE);
                    holder.wifiIcon.setVisibility(View.GONE);
                }
                if (app.gprs > 0) {
                    holder.gprsText.setText(TrafficMonitor.formatTraffic(app.gprs));
                    holder.gprsText.setVisibility(View.VISIBLE);
                    holder.gprsIcon.setVisibility(View.VISIBLE);
                    network = true;
                } else {
                    holder.gprsText.setVisibility(View.GONE);
                    holder.gprsIcon.setVisibility(View.GONE);
                }
            }
            if (network) {
                holder.networkLayout.setVisibility(View.VISIBLE);
            } else if (playedBefore) {
                holder.networkLayout.setVisibility(View.VISIBLE);
                holder.wifiText.setText(this.fragment.mNetworkNoneText);
                holder.wifiText.setVisibility(View.VISIBLE);
                holder.wifiIcon.setVisibility(View.GONE);
                holder.gprsText.setVisibility(View.GONE);
                holder.gprsIcon.setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE, so the area keeps its space in the layout.
                holder.networkLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
