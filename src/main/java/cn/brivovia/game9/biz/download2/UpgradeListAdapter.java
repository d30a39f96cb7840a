/*
 * Adapts the host fragment's upgradeGroups, a list of per-group lists of UpgradeItem, to an
 * expandable list view. Counts and lookups read that shared list directly on every call, so the
 * host must change it before notifying the view. getChildView recycles rows through an
 * UpgradeViewHolder stored as the view tag, fills icon, name and versions from the item's
 * InstalledGameInfo, and hands download state to the host's bindDownloadState. Group 0 rows get
 * the upgrade label; rows in any other group get the host's ignoredButtonText and a visible
 * divider.
 */
package cn.brivovia.game9.biz.download2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.NewGamePkgInfo;

import java.util.List;

public class UpgradeListAdapter extends BaseExpandableListAdapter {
    final UpgradableGamesFragment host;

    public UpgradeListAdapter(UpgradableGamesFragment host) {
        this.host = host;
    }

    @Override
    public Object getChild(int i, int i2) {
        return ((List) this.host.upgradeGroups.get(i)).get(i2);
    }

    @Override
    public long getChildId(int i, int i2) {
        // The child position serves as the id, which matches hasStableIds returning false.
        return i2;
    }

    @Override
    public View getChildView(int i, int i2, boolean z, View view, ViewGroup viewGroup) {
        UpgradeViewHolder upgradeViewHolder;
        // The click listener is attached only when a row is inflated; recycled rows keep it and
        // are only rebound below.
        if (view == null) {
            view = LayoutInflater.from(this.host.getHostContext()).inflate(R.layout.main_my_games_upgrade_listview_item, null);
            UpgradeViewHolder upgradeViewHolder2 = new UpgradeViewHolder(this.host);
            upgradeViewHolder2.icon = (ImageView) view.findViewById(R.id.ivAppIcon);
            upgradeViewHolder2.name = (TextView) view.findViewById(R.id.tvAppName);
            upgradeViewHolder2.curVersion = (TextView) view.findViewById(R.id.tvCurVersion);
            upgradeViewHolder2.newVersion = (TextView) view.findViewById(R.id.tvNewVersion);
            upgradeViewHolder2.interval = (TextView) view.findViewById(R.id.tvInterval);
            upgradeViewHolder2.fileLength = (TextView) view.findViewById(R.id.tvFileLength);
            upgradeViewHolder2.titleNew = (TextView) view.findViewById(R.id.tvTitleNew);
            upgradeViewHolder2.titleNow = (TextView) view.findViewById(R.id.tvTitleNow);
            upgradeViewHolder2.upgradeButton = (Button) view.findViewById(R.id.btnUpgrade);
            upgradeViewHolder2.upgradeButton.setOnClickListener(this.host);
            upgradeViewHolder2.divider = (ImageView) view.findViewById(R.id.divider);
            upgradeViewHolder2.updating = (TextView) view.findViewById(R.id.tvUpdating);
            view.setTag(upgradeViewHolder2);
            upgradeViewHolder = upgradeViewHolder2;
        } else {
            upgradeViewHolder = (UpgradeViewHolder) view.getTag();
        }
        // Refreshed on every bind because a recycled holder may have last shown another position.
        upgradeViewHolder.itemView = view;
        upgradeViewHolder.position = i2;
        UpgradeItem upgradeItem = (UpgradeItem) ((List) this.host.upgradeGroups.get(i)).get(i2);
        if (i == 0) {
            upgradeViewHolder.upgradeButton.setText(R.string.upgrade);
            // A null extra counts as not hidden, so the divider shows.
            if (upgradeItem.extra == null || !upgradeItem.extra.hideDivider) {
                upgradeViewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                upgradeViewHolder.divider.setVisibility(View.GONE);
            }
        } else {
            upgradeViewHolder.upgradeButton.setText(this.host.ignoredButtonText);
            // Outside group 0 the hide flag is reset unconditionally, so items there must carry a
            // non-null extra.
            upgradeItem.extra.hideDivider = false;
            upgradeViewHolder.divider.setVisibility(View.VISIBLE);
        }
        InstalledGameInfo installedGameInfo = upgradeItem.installedGameInfo;
        DownloadRecord downloadRecord = upgradeItem.downloadRecord;
        // With no installed info, only button and divider are updated and the text fields keep
        // whatever the recycled row last showed.
        if (installedGameInfo != null) {
            NewGamePkgInfo newGamePkgInfo = installedGameInfo.newGamePkgInfo;
            if (i == 0) {
                upgradeViewHolder.icon.setBackgroundDrawable(upgradeItem.installedGameInfo.loadIcon(this.host.packageManager));
            } else {
                // Only rows outside group 0 fall back to the bundled icon when loadIcon returns
                // null; group 0 sets the result as is.
                Drawable loadIcon = upgradeItem.installedGameInfo.loadIcon(this.host.packageManager);
                if (loadIcon == null) {
                    loadIcon = this.host.context.getResources().getDrawable(R.drawable.cm_ico);
                }
                upgradeViewHolder.icon.setBackgroundDrawable(loadIcon);
                // A new drawable from the constant state keeps the instance given to the host
                // separate from the one used as background.
                this.host.applyIconDrawable(upgradeViewHolder.icon, loadIcon.getConstantState().newDrawable());
            }
            // Name priority: cached customName, then gameName when gameId > 0 (cached for next
            // time), else the package label; e.g. gameId 0 always reloads the label.
            if (upgradeItem.customName != null) {
                upgradeViewHolder.name.setText(upgradeItem.customName);
            } else if (upgradeItem.installedGameInfo.gameId > 0) {
                upgradeItem.customName = upgradeItem.installedGameInfo.gameName;
                upgradeViewHolder.name.setText(upgradeItem.customName);
            } else {
                upgradeViewHolder.name.setText(installedGameInfo.loadLabel(this.host.packageManager, null));
            }
            this.host.bindDownloadState(downloadRecord, upgradeViewHolder, i);
            upgradeViewHolder.curVersion.setText("V" + installedGameInfo.versionName);
            if (newGamePkgInfo != null) {
                upgradeViewHolder.newVersion.setText("V" + newGamePkgInfo.versionName);
                upgradeViewHolder.fileLength.setText(FileUtils.formatSize(newGamePkgInfo.fileLengthAll));
                upgradeViewHolder.interval.setText(this.host.context.getResources().getText(R.string.upgrade_listview_item_interval));
            } else {
                // Without new package info the new-version field shows fixed text and size and
                // interval are cleared, so recycled values don't linger.
                upgradeViewHolder.newVersion.setText("暂无更新");
                upgradeViewHolder.fileLength.setText("");
                upgradeViewHolder.interval.setText("");
            }
        }
        // The tag lets the host's click handler reach this row's holder, and through it the
        // position and item views.
        upgradeViewHolder.upgradeButton.setTag(upgradeViewHolder);
        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        return ((List) this.host.upgradeGroups.get(i)).size();
    }

    @Override
    public Object getGroup(int i) {
        // The group object is just its boxed index; the group rows carry no data of their own.
        return i;
    }

    @Override
    public int getGroupCount() {
        return this.host.upgradeGroups.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(int i, boolean z, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(this.host.getHostContext()).inflate(R.layout.main_my_games_upgrade_listview_title_item, null);
        }
        // The header's ignore-list label shows only for groups after the first that have at least
        // one child.
        if (i == 0) {
            view.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.GONE);
        } else if (getChildrenCount(i) == 0) {
            view.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tvIgnoreUpgradeList).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }
}
