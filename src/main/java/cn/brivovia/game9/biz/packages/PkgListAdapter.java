/*
 * Backs the fragment's package list with the entry list and a parallel list of Boolean check flags
 * indexed by position, plus a running checkedCount that drives the select-all state. Rows whose
 * remark is one character render as disabled index rows; other rows show a checkbox in edit mode
 * or an action button otherwise. Insertions re-sort by remark and restore check flags by object
 * identity, and removals drop both lists at the same index. Clicks, long clicks and checkbox
 * changes update flags and count, then refresh the select-all label and the fragment's delete
 * controls.
 */
package cn.brivovia.game9.biz.packages;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.biz.base.ui.RefCountedBitmapDrawable;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.AppEntry;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

class PkgListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Fragment whose fields (sizes, list view, buttons, services) the adapter reads and writes
     * directly.
     */
    final InstalledPkgsFragment owner;

    /**
     * Checks or clears every row and sets the fragment's mSelectedSize to mTotalSize or zero. When
     * checking, it pads the flag list to getCount, so with 5 items and 3 flags the 3 become true
     * and 2 true flags are appended.
     */
    void setAllChecked(boolean isCheck) {
        int len = getCount();

        if (isCheck) {
            owner.mSelectedSize = owner.mTotalSize;
        } else {
            owner.mSelectedSize = 0;
        }

        // With nothing checked, clearing has no flags to change, so the loop is skipped.
        if (checkedCount > 0 || isCheck) {
            for (int i = 0; i < checked.size(); i++) {
                checked.set(i, isCheck);
            }
            if (isCheck && checked.size() < len) {
                for (int i = 0, sub = len - checked.size(); i < sub; i++) {
                    checked.add(isCheck);
                }
            }
        }
        if (isCheck) {
            checkedCount = len;
        } else {
            checkedCount = 0;
        }
    }

    /**
     * Inserts under the fragment's shared lock and then sorts by remark. Sorting moves entries, so
     * checked entries are recorded first and their flags rebuilt at the new positions afterwards.
     */
    void addItem(int i, AppEntry apkfileinfo) {
        synchronized (InstalledPkgsFragment.sLock) {
            items.add(i, apkfileinfo);
            checked.add(i, false);
            // Identity keys track each entry object itself, so two entries that compare equal keep
            // separate check states.
            IdentityHashMap checkedItems = new IdentityHashMap();
            for (int k = 0; k < items.size(); k++) {
                if (isItemChecked(k))
                    checkedItems.put(items.get(k), Boolean.TRUE);
            }
            Collections.sort(items, new PkgNameComparator(owner));
            for (int k = 0; k < checked.size() && k < items.size(); k++) {
                checked.set(k, Boolean.valueOf(checkedItems.containsKey(items.get(k))));
            }
        }
        // Collapses any expanded row before the refresh, since insertion and sorting can shift
        // positions.
        owner.mListView.collapse();
        notifyDataSetChanged();
    }

    /**
     * Removes the entry and its flag at the same index so both lists stay aligned.
     */
    void removeItem(int i) {
        synchronized (InstalledPkgsFragment.sLock) {
            items.remove(i);
            checked.remove(i);
        }
        owner.mListView.collapse();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own flag list, so callers see and change live state.
     */
    final List getCheckedList() {
        return checked;
    }

    final List getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null past the end of the list instead of throwing.
     */
    public Object getItem(int i) {
        if (i < items.size())
            return items.get(i);
        return null;
    }

    /**
     * Index rows (type 1) can't be clicked or selected.
     */
    public boolean isEnabled(int i) {
        if (getItemViewType(i) == 1) {
            return false;
        }
        return super.isEnabled(i);
    }

    /**
     * A remark of exactly one character marks an index row, which uses the index layout; anything
     * longer is an item row.
     */
    public int getItemViewType(int position) {
        return ((AppEntry) items.get(position)).remark.length() == 1 ? 1 : 0;
    }

    /**
     * Two types make the ListView recycle index and item views separately, so getView can assume a
     * recycled view matches the row type.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the layout for the row type on first use and stores a PkgViewHolder as the view
     * tag; recycled views reuse that holder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        PkgViewHolder viewHolder;
        int type = getItemViewType(position);
        if (convertView == null) {
            viewHolder = new PkgViewHolder(owner);
            View view;
            if (type == 1) {
                view = LayoutInflater.from(owner.getActivity()).inflate(R.layout.main_more_pkgs_listview_index, null);
                viewHolder.indexView = (TextView) view.findViewById(R.id.indexTv);
            } else {
                view = LayoutInflater.from(owner.getActivity()).inflate(R.layout.main_more_pkgs_listview_item, null);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cbItemId);
                viewHolder.icon = (RecyclingImageView) view.findViewById(R.id.ivAppIcon);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tvAppName);
                viewHolder.pkgInfoView = (TextView) view.findViewById(R.id.tvPkgInfo);
                viewHolder.actionButton = (Button) view.findViewById(R.id.btnItemButton);
                // The adapter handles checkbox changes, while the fragment handles button and
                // expand clicks and finds the row through the holder tag.
                viewHolder.checkBox.setOnCheckedChangeListener(this);
                viewHolder.actionButton.setOnClickListener(owner);
                viewHolder.expandView = view.findViewById(R.id.expandable);
                viewHolder.expandView.setOnClickListener(owner);
                view.setTag(viewHolder);
                viewHolder.expandView.setTag(viewHolder);
            }
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (PkgViewHolder) convertView.getTag();
        }
        if (type == 1) {
            if (items != null && items.size() > position)
                viewHolder.indexView.setText(((AppEntry) items.get(position)).label + "");
        } else {
            // Pads the flag list with false when this row lies beyond it, so later reads by
            // position see unchecked defaults.
            if (position >= checked.size()) {
                for (int i = 0, sub = position - checked.size(); i < sub; i++) {
                    checked.add(false);
                }
            }

            AppEntry item = (AppEntry) getItem(position);
            // Keeping the position in the holder lets the checkbox listener update the right flag
            // after the view is recycled.
            viewHolder.position = position;
            if (inEditMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setVisibility(View.GONE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
            }
            if (item != null) {
                viewHolder.nameView.setText(item.label);
                viewHolder.pkgInfoView.setText(item.url);
                viewHolder.actionButton.setTag(position);
                loadIcon(item, viewHolder);
                // Stores the entry's fileSize; onItemLongClick copies it into the fragment's
                // mSelectedSize.
                viewHolder.timestamp = item.fileSize;
            }
            // The checkbox tag points back to the holder so onCheckChanged can read the row
            // position.
            viewHolder.checkBox.setTag(viewHolder);

            // This setChecked fires onCheckedChanged, but the box isn't pressed, so checkedCount
            // stays unchanged and only the flag is rewritten.
            viewHolder.checkBox.setChecked(isItemChecked(position));
        }

        return convertView;
    }

    /**
     * Tries the download service's icon cache keyed by source path, then the apk file's own icon
     * (caching it), then the installed game's icon, and finally the default icon. Any exception
     * also ends in the default icon.
     */
    private void loadIcon(AppEntry file, PkgViewHolder holder) {
        try {
            String cacheKey = IoUtils.makeCacheKey(-1, file.sourcePath);
            RefCountedBitmapDrawable cachedIcon = owner.mDownloadService.getCachedIcon(cacheKey);
            if (cachedIcon == null) {
                // reload the entry from the apk file itself
                file = ApkInfoUtil.getApkInfo(owner.app, file.savePath);
                // The reloaded entry replaces file, so the installed-game lookup below uses its
                // sourcePath.
                if (file.icon != null) {
                    // If the icon isn't a BitmapDrawable the cast throws and the catch sets the
                    // default icon.
                    BitmapDrawable dr = (BitmapDrawable) file.icon;
                    cachedIcon = new RefCountedBitmapDrawable(owner.mResources,
                            dr.getBitmap());
                    owner.mDownloadService.putCachedIcon(cacheKey, cachedIcon);
                }
            }
            if (cachedIcon != null) {
                holder.icon.setImageDrawable(cachedIcon);
                return;
            }

            InstalledGameInfo gameInfo = owner.app.getDownloadManager().getInstalledGame(
                    file.sourcePath);
            if (gameInfo != null) {
                holder.icon.setImageDrawable(gameInfo.loadIcon(owner.mPackageManager));
            } else {
                holder.icon.setImageResource(R.drawable.default_icon_9u);
            }
        } catch (Exception e) {
            holder.icon.setImageResource(R.drawable.default_icon_9u);
        }

    }

    /**
     * Any checked row updates the fragment's delete text; zero checked rows disables the delete
     * button.
     */
    private void notifySelectionChanged() {
        if (checkedCount > 0) {
            owner.updateDeleteText();
        } else {
            owner.disableDeleteButton();
        }
    }

    /**
     * Shows the un-select-all label when every row counts as checked, otherwise the select-all
     * label.
     */
    public void refreshSelectAllText() {
        if (isAllSelected()) {
            owner.mSelectAllButton.setText(owner.mResources
                    .getText(R.string.un_selectAll));
        } else {
            owner.mSelectAllButton.setText(owner.mResources
                    .getText(R.string.selectAll));
        }
    }

    /**
     * Keeps the given list itself rather than a copy and starts with one false flag per entry.
     */
    PkgListAdapter(InstalledPkgsFragment mainmorePkgsPage,
                          List list) {
        super();
        owner = mainmorePkgsPage;
        items = list;
        checked = new ArrayList(items.size());
        for (Object entry : items)
            checked.add(false);

    }

    /**
     * Positions beyond the flag list read as unchecked.
     */
    boolean isItemChecked(int i) {
        if (i >= checked.size())
            return false;
        else
            return ((Boolean) checked.get(i)).booleanValue();
    }

    /**
     * Redraws visible rows only on an actual change, so checkboxes and action buttons swap
     * visibility.
     */
    void setEditMode(boolean isInEditMode) {
        if (isInEditMode != inEditMode) {
            inEditMode = isInEditMode;
            owner.mListView.invalidateViews();
        }
    }

    final boolean isInEditMode() {
        return inEditMode;
    }

    private void updateCheckedCount(boolean isIncrease) {
        if (isIncrease) {
            checkedCount++;
        } else {
            checkedCount--;
        }

    }

    /**
     * All selected means checkedCount equals the row count, index rows included.
     */
    final boolean isAllSelected() {
        return getCount() == checkedCount;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        onCheckChanged(compoundButton, flag);
    }

    /**
     * Programmatic setChecked calls from getView or the click handlers leave the box unpressed, so
     * only a direct touch on the checkbox changes checkedCount here; the click handlers adjust the
     * count themselves.
     */
    private void onCheckChanged(CompoundButton compoundButton, boolean flag) {
        // An empty flag list leaves nothing to update.
        if (checked.size() == 0)
            return;

        boolean isPressed=compoundButton.isPressed();
        if (isPressed) {
            updateCheckedCount(flag);
        }
        PkgViewHolder viewHolder = (PkgViewHolder) compoundButton.getTag();
        // The position comes from the holder tag set in getView, not from the view's place on
        // screen.
        checked.set(viewHolder.position, Boolean.valueOf(flag));
        refreshSelectAllText();
        owner.mTopBar.requestLayout();
        notifySelectionChanged();
    }

    /**
     * Enters edit mode if needed and toggles the row's checkbox; index rows have a holder without
     * a checkbox and are skipped. Any exception is swallowed, and the long click is always
     * consumed.
     */
    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
        try {
            if (!inEditMode) {
                owner.toggleEditMode();
            }
            PkgViewHolder viewHolder = (PkgViewHolder) view.getTag();
            CheckBox checkBox = viewHolder.checkBox;
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
                updateCheckedCount(checkBox.isChecked());
                checked.set(i, Boolean.valueOf(checkBox.isChecked()));
                // Sets the fragment's selected size to this row's stored fileSize.
                owner.mSelectedSize = viewHolder.timestamp;
                notifySelectionChanged();
                refreshSelectAllText();
            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Only in edit mode does a row click toggle its checkbox, followed by the same count, flag and
     * refresh steps as a long click; exceptions are swallowed.
     */
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        try {
            if (inEditMode) {
                PkgViewHolder viewHolder = (PkgViewHolder) view.getTag();
                CheckBox checkBox = viewHolder.checkBox;
                checkBox.setChecked(!checkBox.isChecked());
                updateCheckedCount(checkBox.isChecked());
                checked.set(i, Boolean.valueOf(checkBox.isChecked()));
                notifySelectionChanged();
                refreshSelectAllText();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Whether rows show checkboxes (true) or action buttons (false).
     */
    private boolean inEditMode;
    /**
     * Running number of checked rows, kept in step by setAllChecked, the click handlers and
     * pressed checkbox changes.
     */
    private int checkedCount;
    private List items;
    /**
     * Boolean flags parallel to items by index; the list may be shorter than items, and missing
     * positions read as false.
     */
    private List checked;
}
