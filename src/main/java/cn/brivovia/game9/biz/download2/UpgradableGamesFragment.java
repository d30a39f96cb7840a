/*
 * Builds and shows the two groups of upgrade rows and reacts to row actions. loadUpgradeItems
 * rebuilds both groups from stored upgrade JSON, the ignore list and download records, then posts
 * the upgradable count. Most events trigger a full reload, but progress updates only patch the
 * matching row's record. Clicks choose between un-ignoring, installing and downloading, and a long
 * press adds a package to the ignore list; both then reload.
 */
package cn.brivovia.game9.biz.download2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.db.IgnoreUpgradeDao;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.pojo.DownloadEventData;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.model.pojo.NewGamePkgInfo;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可升级游戏页（页面1054）：组0为可升级的已安装游戏，组1为已忽略升级的游戏。
 * 升级信息来自 pref_upgradable_apps（按包名的新版本包信息）；长按组0的一行忽略其升级。
 */
public class UpgradableGamesFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * Empty until the first load. After that it always holds exactly two lists: index 0 for
     * upgradable items and index 1 for ignored ones.
     */
    final List upgradeGroups = new ArrayList();
    /**
     * onClick compares a button's text with this string to tell which group the tapped row belongs
     * to.
     */
    String ignoredButtonText;
    PackageManager packageManager;
    Context context;
    private ExpandableListView listView;
    private View emptyView;
    private UpgradeListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_my_games_upgrade_page, container, false);
            context = getActivity();
            packageManager = app.getPackageManager();
            ignoredButtonText = getString(R.string.upgrade_cancel_ignore);
            listView = (ExpandableListView) findView(R.id.lvUpgrade);
            emptyView = findView(R.id.tvEmptyListNotice);
            adapter = new UpgradeListAdapter(this);
            listView.setAdapter(adapter);
            listView.setOnGroupClickListener(this);
            listView.setOnItemLongClickListener(this);
            loadUpgradeItems();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void registerEvents() {
        super.registerEvents();
        eventCenter.addListener(EventType.HAS_UPGRADE_APP_LIST, this);
        eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_UNINSTALLED, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
    }

    @Override
    protected void unregisterEvents() {
        super.unregisterEvents();
        eventCenter.removeListener(EventType.HAS_UPGRADE_APP_LIST, this);
        eventCenter.removeListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.removeListener(EventType.PACKAGE_UNINSTALLED, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.removeListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
    }

    @Override
    public void onMessage(Message2 message) {
        // Events can arrive before the view exists; without this check, loading would touch a list
        // view that is still null.
        if (adapter == null) {
            return;
        }
        if (message.type == EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE) {
            DownloadEventData data = (DownloadEventData) message.payload;
            UpgradeItem item = findItem(data.downloadRecord.pkgName);
            // Only a row that already has a download record is patched in place; a row without one
            // is not updated by progress events.
            if (item != null && item.downloadRecord != null) {
                item.downloadRecord.downloadState = data.downloadRecord.downloadState;
                item.downloadRecord.downloadedBytes = data.downloadedBytes;
                item.downloadRecord.fileLength = data.fileLength;
                adapter.notifyDataSetChanged();
            }
        } else {
            loadUpgradeItems();
        }
    }

    public Context getHostContext() {
        return context;
    }

    /**
     * 已忽略的游戏图标显示为灰色
     */
    void applyIconDrawable(ImageView icon, Drawable drawable) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        // The color filter is set on this drawable object, with saturation 0 turning its colors to
        // gray.
        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        icon.setBackgroundDrawable(drawable);
    }

    /**
     * 新版本正在下载时显示进度并隐藏升级按钮；已下载完时按钮为安装
     */
    void bindDownloadState(DownloadRecord record, UpgradeViewHolder holder, int group) {
        // The progress text is shown only for a group-0 row whose record is not yet complete. It
        // is computed from downloadedBytes and fileLength.
        if (group == 0 && record != null && record.downloadState != DownloadRecord.STATE_COMPLETE) {
            holder.updating.setVisibility(View.VISIBLE);
            holder.updating.setText(IoUtils.formatPercent(IoUtils.calculatePercent(record.downloadedBytes, record.fileLength)));
            holder.upgradeButton.setVisibility(View.GONE);
        } else {
            holder.updating.setVisibility(View.GONE);
            holder.upgradeButton.setVisibility(View.VISIBLE);
            // A completed record changes the button to install; ignored rows keep whatever label
            // the adapter gave them.
            if (group == 0 && record != null) {
                holder.upgradeButton.setText(R.string.install);
            }
        }
    }

    @Override
    public void onClick(View view) {
        UpgradeViewHolder holder = (UpgradeViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        // The group is taken from the button's text, not from the list position, so the ignored
        // rows' button must show exactly ignoredButtonText.
        boolean ignored = ignoredButtonText.equals(((Button) view).getText().toString());
        List group = (List) upgradeGroups.get(ignored ? 1 : 0);
        // The holder's position may be stale after the groups were rebuilt, so out-of-range taps
        // are dropped instead of throwing.
        if (holder.position >= group.size()) {
            return;
        }
        UpgradeItem item = (UpgradeItem) group.get(holder.position);
        String pkgName = item.installedGameInfo.packageName;
        if (ignored) {
            ServiceLocator.get(IgnoreUpgradeDao.class).removeIgnoredUpgrade(pkgName);
            loadUpgradeItems();
        } else if (item.downloadRecord != null && item.downloadRecord.downloadState == DownloadRecord.STATE_COMPLETE) {
            DownloadActionHelper.performAction(item.downloadRecord, "sj");
        } else if (item.installedGameInfo.newGamePkgInfo != null) {
            // A custom display name, if one is set, wins over the stored game name for the new
            // download entry.
            String name = item.customName != null ? item.customName.toString() : item.installedGameInfo.gameName;
            GameEntry entry = GameEntry.fromJsonPackage(item.installedGameInfo.newGamePkgInfo.newGameJson, pkgName, name);
            DownloadManager2.startDownload(entry, true, getActivity());
        }
    }

    /**
     * 长按可升级的一行：忽略该游戏的升级
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // The flat list position counts group headers too, so it is turned into a group and child
        // pair first.
        long packed = listView.getExpandableListPosition(position);
        if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD
                || ExpandableListView.getPackedPositionGroup(packed) != 0) {
            // Returning false for headers and ignored rows lets the long press be handled
            // elsewhere; returning true below consumes it.
            return false;
        }
        UpgradeItem item = (UpgradeItem) ((List) upgradeGroups.get(0)).get(ExpandableListView.getPackedPositionChild(packed));
        ServiceLocator.get(IgnoreUpgradeDao.class).addIgnoredUpgrade(item.installedGameInfo.packageName);
        loadUpgradeItems();
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes every group tap, so the list never collapses a group.
        return true;
    }

    /**
     * Linear scan over both groups that returns the first row whose package name matches, or null.
     */
    private UpgradeItem findItem(String pkgName) {
        for (int i = 0; i < upgradeGroups.size(); i++) {
            List group = (List) upgradeGroups.get(i);
            for (int j = 0; j < group.size(); j++) {
                UpgradeItem item = (UpgradeItem) group.get(j);
                if (item.installedGameInfo.packageName.equals(pkgName)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 从已安装游戏和升级信息建立两组，并通知可升级数（不含忽略的）
     */
    void loadUpgradeItems() {
        // When the stored value is missing or cannot be parsed into an object, upgrades is null.
        // The loop is skipped, both groups are empty, and a count of 0 is posted.
        JSONObject upgrades = IoUtils.parseJsonObject(app.getPrefs().getString("pref_upgradable_apps", null));
        List ignoredPkgs = ServiceLocator.get(IgnoreUpgradeDao.class).getIgnoredUpgrades();
        DownloadRecordDao dao = ServiceLocator.get(DownloadRecordDao.class);
        List upgradable = new ArrayList();
        List ignored = new ArrayList();
        List games = app.getDownloadManager().getInstalledGames();
        for (int i = 0; upgrades != null && i < games.size(); i++) {
            InstalledGameInfo game = (InstalledGameInfo) games.get(i);
            JSONObject json = upgrades.optJSONObject(game.packageName);
            if (json == null) {
                continue;
            }
            // The total size adds every data package to the main file. For example, 100 plus data
            // packages of 20 and 30 gives 150; entries that are not objects add 0.
            long fileSize = json.optLong("fileSize");
            long allSize = fileSize;
            JSONArray dataPkgs = json.optJSONArray("dataPkgsField");
            for (int j = 0; dataPkgs != null && j < dataPkgs.length(); j++) {
                JSONObject dataPkg = dataPkgs.optJSONObject(j);
                allSize += dataPkg != null ? dataPkg.optLong("fileSize") : 0;
            }
            // The new package info is written onto the shared installed-game object; onClick later
            // reads it from there to start the download.
            game.newGamePkgInfo = new NewGamePkgInfo(game.packageName, json.optString("versionName"),
                    json.optString("description"), fileSize, json.optInt("gameId", game.gameId), json, allSize);
            DownloadRecord record = dao.queryRecord(json.optInt("gameId", game.gameId), game.packageName);
            // A record for a different versionCode is dropped, so an old download is not shown as
            // progress for the new version.
            if (record != null && record.versionCode != json.optInt("versionCode")) {
                record = null;
            }
            UpgradeItem item = new UpgradeItem(this, game, record);
            // Every game with upgrade JSON ends up in exactly one group: extra 1 for ignored, 0
            // for upgradable.
            if (ignoredPkgs.contains(game.packageName)) {
                item.extra = new ChildExtra(this, (byte) 1);
                ignored.add(item);
            } else {
                item.extra = new ChildExtra(this, (byte) 0);
                upgradable.add(item);
            }
        }
        // Only the last upgradable row hides its divider; the ignored group's rows keep theirs.
        if (!upgradable.isEmpty()) {
            ((UpgradeItem) upgradable.get(upgradable.size() - 1)).extra.hideDivider = true;
        }
        upgradeGroups.clear();
        upgradeGroups.add(upgradable);
        upgradeGroups.add(ignored);
        adapter.notifyDataSetChanged();
        // Both groups are expanded again after every reload, and group clicks are consumed, so the
        // rows always stay visible.
        listView.expandGroup(0);
        listView.expandGroup(1);
        emptyView.setVisibility(upgradable.isEmpty() && ignored.isEmpty() ? View.VISIBLE : View.GONE);
        // Only upgradable rows are counted, so ignored games do not add to the number shown on the
        // tab label.
        eventCenter.post(EventType.UPDATE_UPGRADE_APP_COUNT, Integer.valueOf(upgradable.size()), 3);
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        // May be called before the view is created, when listView is still null.
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
