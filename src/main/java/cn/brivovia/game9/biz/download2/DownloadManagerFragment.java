/*
 * Shows the download manager list: it builds the list views once, starts a background RefreshTask,
 * and then keeps GameEntry rows in step with download and install events from the event center.
 * onMessage looks up rows in downloadItems by the joinIdAndText(gameId, pkgName) key and either
 * hands the payload to ListItemUpdater or edits the entry itself, then notifies the adapter. New
 * rows go into the adapter at the top and into the map together, and each insertion or cancel
 * posts the current row count. The listener set in registerEvents must match the one in
 * unregisterEvents.
 */
package cn.brivovia.game9.biz.download2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.expandable.ActionSlideExpandableListView;
import cn.brivovia.game9.biz.download.item.DownloadManagerAdapter;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.download.item.ListItemUpdater;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.pojo.DownloadEventData;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.MessageListener;

import java.util.ArrayList;
import java.util.Map;

import static cn.brivovia.game9.module.message.EventType.*;

public class DownloadManagerFragment extends BaseFragment implements MessageListener {

    /**
     * Expandable list whose rows carry slide-out actions; it is collapsed after removals and on
     * refresh.
     */
    ActionSlideExpandableListView listView;
    /**
     * Notice shown instead of the list when the adapter has no rows; see updateEmptyState.
     */
    private View emptyView;
    /**
     * Holds the GameEntry rows in display order; it starts empty, and getOrCreateItem inserts new
     * entries at index 0.
     */
    DownloadManagerAdapter adapter;

    /**
     * 下载历史等
     */
    Map downloadItems = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, adapter and empty-state text are built only on the first call, while rootView is
        // null; later calls reuse them but still start a reload.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.main_my_games_download_manager_page, container, false);
            GameViewUtils.toggleLoading(findView(R.id.loading), false);
            listView = (ActionSlideExpandableListView)findView(R.id.lvDownloaded);
            emptyView = findView(R.id.tvEmptyListNotice);
            ((TextView) emptyView.findViewById(R.id.tips)).setText(R.string.mygame_empty_tips_download_manager);
            adapter = new DownloadManagerAdapter(new ArrayList<GameEntry>(), getActivity());
            listView.setAdapter(adapter);
        }
        loadDownloadedApps();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    private void loadDownloadedApps() {
        // The refresh runs on a pool thread rather than the UI thread, and RefreshTask receives
        // this fragment.
        ThreadPools.runOnPool(new RefreshTask(this));
    }

    @Override
    protected void registerEvents() {
        super.registerEvents();
        // Subscribes to twenty download and package event types, all delivered to onMessage; any
        // type added here must also be removed in unregisterEvents, or the fragment stays
        // registered.
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_ICON_DOWNLOADED, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.addListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.addListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.addListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventCenter.addListener(EventType.DOWNLOAD_EVENT_STOP, this);
    }

    @Override
    protected void unregisterEvents() {
        super.unregisterEvents();
        // Mirrors registerEvents type for type, so no listener outlives the fragment's
        // registration.
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PREPARE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PAUSE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RESUME, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_CANCEL, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_ERROR, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_ICON_DOWNLOADED, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_PENDING, this);
        eventCenter.removeListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
        eventCenter.removeListener(EventType.PACKAGE_INSTALLED, this);
        eventCenter.removeListener(EventType.PACKAGE_START_SILENT_INSTALL, this);
        eventCenter.removeListener(EventType.PACKAGE_START_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.removeListener(EventType.PACKAGE_EXTRACTING_DATA_PACKAGE, this);
        eventCenter.removeListener(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_RETRY, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_QUEUE, this);
        eventCenter.removeListener(EventType.DOWNLOAD_EVENT_STOP, this);
    }

    final void updateEmptyState() {
        // Exactly one of the list and the empty notice is visible: a count of 0 shows the notice,
        // and a count of 1 or more shows the list.
        if (adapter.getCount() <= 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The payload type in msg.payload depends on the event: DownloadRecord, DownloadEventData, or a
     * Bundle. Lookups use the joinIdAndText(gameId, pkgName) key.
     */
    @Override
    public void onMessage(Message2 msg) {
        EventType type = msg.type;

        // State changes go to ListItemUpdater.updateRecord with the raw payload; the next two
        // branches call it the same way, so these seven types share one path.
        if (type == DOWNLOAD_EVENT_PAUSE || type == DOWNLOAD_EVENT_COMPLETE || type == DOWNLOAD_EVENT_ERROR
                || type == PACKAGE_START_EXTRACTING_DATA_PACKAGE) {
            //下载状态变更
            ListItemUpdater.updateRecord(msg.payload, downloadItems, adapter, listView, app);
        } else if (type == DOWNLOAD_EVENT_PENDING
                || type == DOWNLOAD_EVENT_QUEUE
                || type == DOWNLOAD_EVENT_STOP) {
            ListItemUpdater.updateRecord(msg.payload, downloadItems, adapter, listView, app);
        } else if (type == DOWNLOAD_EVENT_PREPARE) {
            ListItemUpdater.updateRecord(msg.payload, downloadItems, adapter, listView, app);
        } else if (type == DOWNLOAD_EVENT_CANCEL || type == DELETE_DOWNLOAD_RECORD_COMPLETE) {
            // Removal collapses any expanded row, and only a cancel reposts the row count; a
            // deleted record rechecks the empty state without a count event.
            ListItemUpdater.removeRecord(msg.payload, downloadItems, adapter);
            listView.collapse();
            if (type == DOWNLOAD_EVENT_CANCEL) {
                notifyAppCount();
            }
            updateEmptyState();
        } else if (type == DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH
                || type == DOWNLOAD_EVENT_RESUME
                || type == DOWNLOAD_EVENT_PROGRESS_UPDATE) {
            //下载进度
            ListItemUpdater.updateFromEvent((DownloadEventData)msg.payload, downloadItems, adapter, listView, app);
        } else if (type == DOWNLOAD_EVENT_ICON_DOWNLOADED) {
            //图标下载完成
            DownloadRecord dr = (DownloadRecord)msg.payload;
            // getOrCreateItem inserts an unknown record as a new top row; the icon path is copied
            // onto the entry's record only when findItemHolder returns a holder for it.
            GameEntry item = getOrCreateItem(dr, (GameEntry) downloadItems.get(GameUtil.joinIdAndText(dr.gameId, dr.pkgName)));
            if (ListItemUpdater.findItemHolder(item, adapter, listView) != null) {
                item.getDownloadRecord().appIconDestPath = dr.appIconDestPath;
                adapter.notifyDataSetChanged();
            }
        } else if (type == DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK) {
            DownloadRecord dr = (DownloadRecord)msg.payload;
            // This only creates or fills the entry; getOrCreateItem posts the count when it adds a
            // row, and the empty state is rechecked because the list may have had 0 rows.
            getOrCreateItem(dr, (GameEntry) downloadItems.get(GameUtil.joinIdAndText(dr.gameId, dr.pkgName)));
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else if (type == PACKAGE_INSTALLED) {
            // The installed game arrives as a parcelable under the installed_game_info key of a
            // Bundle payload.
            ListItemUpdater.updateInstalled((InstalledGameInfo) ((Bundle)msg.payload).getParcelable("installed_game_info"), downloadItems, adapter, listView, app);
        } else if (type == PACKAGE_EXTRACTING_DATA_PACKAGE) {
            ListItemUpdater.updateProgress((Bundle) msg.payload, downloadItems, adapter, listView, app);
        } else if (type == PACKAGE_START_SILENT_INSTALL) {
            //切到“安装中”状态
            DownloadRecord dr = (DownloadRecord)msg.payload;
            // Events for records without a row are ignored here, unlike the new-task branch, which
            // creates one.
            GameEntry item = (GameEntry) downloadItems.get(GameUtil.joinIdAndText(dr.gameId, dr.pkgName));
            if (item != null) {
                item.setSelected(false);
                // State 5 is set directly on the entry, and selection is cleared before the
                // adapter redraws.
                item.setDownloadState(5);
                adapter.notifyDataSetChanged();
            }
        } else if (type == PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE) {
            //清理”安装中“的外置包
            DownloadRecord dr = (DownloadRecord)msg.payload;
            String key = GameUtil.joinIdAndText(dr.gameId, dr.pkgName);
            GameEntry item = (GameEntry) downloadItems.get(key);
            if (item != null) {
                item.setSelected(false);
                // The entry returns to state 3 with its rank reset to 0; an absent key leaves the
                // list unchanged.
                item.setDownloadState(3);

                item.setRank(0);
                adapter.notifyDataSetChanged();
            }
        } else if (type == DOWNLOAD_EVENT_RETRY) {
            // Retry payloads are Bundles, handled by updateFromBundle.
            ListItemUpdater.updateFromBundle((Bundle) msg.payload, downloadItems, adapter, listView, app);
        }
    }

    @Override
    public void scrollToTop() {
        super.scrollToTop();
        // Selecting position 0 moves the list back to its first row, which is where new entries
        // are inserted.
        listView.setSelection(0);
    }

    /**
     * Returns the row for dr. An existing entry keeps its own record and gets dr only if it has
     * none. An unknown record is built into a new entry, inserted at index 0, counted, and then
     * stored in downloadItems under the key onMessage looks up. Example: with 2 rows, a new record
     * becomes row 0 and the posted count is 3, because insertion precedes notifyAppCount.
     */
    private GameEntry getOrCreateItem(DownloadRecord dr, GameEntry item) {
        if (item != null) {
            if (item.getDownloadRecord() == null) {
                item.setDownloadRecord(dr);
            }
        } else {
            item = GameEntry.fromDownloadRecord(dr);
            adapter.insertItem(0, item);
            notifyAppCount();
            downloadItems.put(GameUtil.joinIdAndText(dr.gameId, dr.pkgName), item);
        }

        return item;
    }

    final void notifyAppCount() {
        // Posts MY_GAMES_DOWNLOAD_APP_COUNT with the adapter's current row count and the fixed
        // argument 3.
        eventCenter.post(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, adapter.getCount(), 3);
    }

    public void refresh() {
        // Refresh only collapses expanded rows, and only while the fragment is active; it does not
        // reload the data.
        if (isActive()) {
            listView.collapse();
        }
    }
}
