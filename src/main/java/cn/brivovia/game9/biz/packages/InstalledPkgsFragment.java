/*
 * Scans storage for .apk files and shows them in an expandable list grouped under first-letter
 * header rows, where the user can install a package or delete the files. initAdapterAndScan hands
 * a CleanupTask to the thread pool; scanDirectory walks directories recursively, builds an
 * AppEntry for each apk (taken from a JSON cache keyed by absolute path, or parsed from the file),
 * and posts an AddPkgTask per entry. addItem inserts a header row the first time a letter appears.
 * Event-bus messages add or remove rows when downloads finish or records are deleted. Edit mode
 * drives a select-all button and a delete button labelled with the selected size. mTotalSize,
 * mPkgCountMap and mApkInfoCache are shared by the scan and the UI, and the cache is persisted to
 * preferences under "pre_key_apk_info_cache".
 */
package cn.brivovia.game9.biz.packages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.base.ui.LoadingView;
import cn.brivovia.game9.biz.base.ui.MessageBox;
import cn.brivovia.game9.biz.base.ui.expandable.ActionSlideExpandableListView;
import cn.brivovia.game9.biz.home.BaseFragment;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.lib.util.PinyinUtil;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;
import cn.brivovia.game9.model.pojo.AppEntry;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.cache.ImageCache;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装包管理页：扫描存储中的apk并支持删除
 */
public class InstalledPkgsFragment extends BaseFragment implements View.OnClickListener, MessageListener {
	
    static final Object sLock = new Object();
	
	/**
	 * Set true by initAdapterAndScan and set false by a STOP_SCANNING_EXTERNAL_STORAGE message.
	 * Callers read it through isScanning().
	 */
	boolean mScanning = false;
	
	/**
	 * scanDirectory returns at once while this is true. initAdapterAndScan sets it false, and the
	 * STOP message payload can set it back to true, which halts further descent into directories.
	 */
	Boolean mScanCompleted = true;
	
	/** 磁盘缓存，JSONObject结构，key=路径，value=AppEntry转化后的json */
	JSONObject mApkInfoCache = new JSONObject();
	
	/**
	 * Maps a first letter (entry.extra) to the number of package rows under it. Its size equals
	 * the number of header rows, which is why updateTips subtracts it from the adapter count. The
	 * raw map holds Integer values.
	 */
	private HashMap mPkgCountMap = new HashMap();
	
	PackageManager mPackageManager;
	
    ActionSlideExpandableListView mListView; /** 安装包列表 */
    
    private LinearLayout mEmptyView;  /** 空 */
    
    private LinearLayout mErrorView; /** 错误 */
    
	LoadingView mLoadingView; /** 正在加载时候的图标显示 */
    
	private TextView mTipsView; /** 列表头部提示，如：共计讹误安装包：${num}，共计可节省：${size} */
	
	/**
	 * Sum of fileSize over the scanned entries, reduced by the bytes deleted. It is shown as the
	 * total in the tips header.
	 */
	long mTotalSize = 0;

	private View mEditPanel; /** 编辑面板 */
	
	private Button mDeleteButton; /** 删除按钮 */
	
	/**
	 * Recomputed from scratch on every call to updateDeleteText.
	 */
	long mSelectedSize = 0;
	
	RelativeLayout mTopBar; /** header */
	
	Button mSelectAllButton; /** 全选/取消全选 按钮，全选时显示“取消全选”，取消全选时显示“全选” */
	
    MessageBox mMessageBox;
    
    private PkgListAdapter mAdapter;
    
    Resources mResources;
	
    private View mScanningView; /*title 显示 "正在扫描" 文字和动画图标*/
    
    ImageCache mDownloadService;
    
    private DownloadRecordDao mDownloadRecordModel;
    
	/** 删除按钮文字，如：删除(2.2M) */
	private String mDeleteButtonFormat;
	
	private String mDeleteText;
	
	private int mDuplicateCount = 0;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views and services are set up only when the root view is first inflated. Later calls
		// reuse rootView, so the list and scan state carry over.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.main_more_pkgs_page, container, false);
			mResources = app.getResources();
			mPackageManager = app.getPackageManager();
			mDownloadService = app.getImageCache();
			mDownloadRecordModel = ServiceLocator.get(DownloadRecordDao.class);
	        initViews();
		}
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	@Override
	protected void registerEvents(){
		super.registerEvents();
		// This listener set must match unregisterEvents exactly. Otherwise the fragment keeps
		// receiving events after it unregisters.
		eventCenter.addListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
		eventCenter.addListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
		eventCenter.addListener(EventType.PACKAGE_INSTALLED, this);
		eventCenter.addListener(EventType.PACKAGE_UNINSTALLED, this);
		eventCenter.addListener(EventType.EXTERNAL_STORAGE_STATE, this);
		eventCenter.addListener(EventType.STOP_SCANNING_EXTERNAL_STORAGE, this);
		eventCenter.addListener(EventType.SPACE_MANAGER_PKGS_SELECT_ALL_LISTIONS, this);
	}
	
	@Override
	protected void unregisterEvents(){
		super.unregisterEvents();
		eventCenter.removeListener(EventType.DELETE_DOWNLOAD_RECORD_COMPLETE, this);
		eventCenter.removeListener(EventType.DOWNLOAD_EVENT_COMPLETE, this);
		eventCenter.removeListener(EventType.PACKAGE_INSTALLED, this);
		eventCenter.removeListener(EventType.PACKAGE_UNINSTALLED, this);
		eventCenter.removeListener(EventType.EXTERNAL_STORAGE_STATE, this);
		eventCenter.removeListener(EventType.STOP_SCANNING_EXTERNAL_STORAGE, this);
		eventCenter.removeListener(EventType.SPACE_MANAGER_PKGS_SELECT_ALL_LISTIONS, this);
	}
	
	@Override
	public void onMessage(Message2 msg){
		// The payload casts must match what each sender posts. PACKAGE_INSTALLED wraps its
		// InstalledGameInfo in a Bundle under "installed_game_info", while PACKAGE_UNINSTALLED
		// passes it directly.
		switch (msg.type) {
		case DELETE_DOWNLOAD_RECORD_COMPLETE:
			removeDownloadRecord((DownloadRecord)msg.payload);
			updateEditEnabled();
			break;
		case DOWNLOAD_EVENT_COMPLETE:
			addDownloadedPkg((DownloadRecord) msg.payload);
			updateEditEnabled();
			break;
		case PACKAGE_INSTALLED:
			updateInstalledPkg((InstalledGameInfo)((Bundle)msg.payload).getParcelable("installed_game_info"), true);
			break;
		case PACKAGE_UNINSTALLED:
			updateInstalledPkg((InstalledGameInfo)msg.payload, false);
			break;
		case EXTERNAL_STORAGE_STATE: {
			((Boolean) msg.payload).booleanValue();
			break;
		}
		case STOP_SCANNING_EXTERNAL_STORAGE:
			// 停止扫描
			mScanCompleted = (Boolean) msg.payload;
			mScanning = false;
			app.showAnimationsToast(mResources.getText(R.string.more_pkgs_stop_scanning).toString(), null, 0, 0);

			break;

		case SPACE_MANAGER_PKGS_SELECT_ALL_LISTIONS:
			// Same toggle as the btnSelectAll click, except that it also refreshes the adapter's
			// select-all text.
			if(mAdapter.isAllSelected()){
				mAdapter.setAllChecked(false);
				mSelectAllButton.setText(mResources.getText(R.string.selectAll));
				disableDeleteButton();
			}else{
				mAdapter.setAllChecked(true);
				mSelectAllButton.setText(mResources.getText(R.string.un_selectAll));
				updateDeleteText();
			}
			mAdapter.refreshSelectAllText();
            mListView.invalidateViews();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 安装或卸载后更新安装包列表
	 * @param info
	 */
	private void updateInstalledPkg(InstalledGameInfo info , boolean update) {
		// Rows are matched on entry.sourcePath, which holds the package name (toJson stores it as
		// appPackageName).
		if (mAdapter == null || info == null || info.packageName == null)
			return;
		
		for (int i = 0; i < mAdapter.getItems().size(); i++) {
			AppEntry entry = (AppEntry) mAdapter.getItem(i);
			if (entry != null && entry.sourcePath != null && entry.sourcePath.equals(info.packageName)) {
				// url holds the "version  |  size" label from formatSizeLabel. Removing the first
				// '|' segment turns "1.2  |  3M" into "|  3M", since splits[0] is "1.2  ".
				String[] splits = entry.url.split("\\|");
				if (splits != null && splits.length > 0) {
					if (update)
						entry.url = "" + entry.url.replace(splits[0], "");
					else
						entry.url = "" + entry.url.replace(splits[0], "");
				} else {
					entry.url = "";
				}
				// Only the first matching row is updated.
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
		updateEmptyView();
	}
	
	/**
	 * 新增游戏
	 * @param downloadRecord
	 */
	private void addDownloadedPkg(DownloadRecord downloadRecord) {
		try {
			// Looks up the main record and the data-package record for the same game and package.
			// A null main record throws on rrRecord.fileLength, and the catch below logs it.
			DownloadRecord rrRecord = mDownloadRecordModel.queryRecord(downloadRecord.gameId, downloadRecord.pkgName);
			DownloadRecord assistRecord = mDownloadRecordModel.queryDataPackageRecord(downloadRecord.gameId, downloadRecord.pkgName);
			String size = FileUtils.formatSize(rrRecord.fileLength);
			/*
			 *  没有副包时直接展示这个应用
			 *  有副包时，副包的下载状态须为3
			 */
			boolean show = false;
			if (assistRecord == null || 3 == assistRecord.downloadState) {
				if (assistRecord != null)
					size += "+" + FileUtils.formatSize(assistRecord.fileLength);
				show = true;
			}
			if (show) {
				boolean isInstalled = isPackageInstalled(rrRecord.pkgName, rrRecord.versionCode);
				String sizeText = formatSizeLabel(rrRecord.versionName, size, isInstalled);
				// The entry is parsed from the downloaded apk. paused is set to whether the same
				// versionCode is installed.
				AppEntry entry = ApkInfoUtil.getApkInfo(getActivity(), rrRecord.appDestPath);
				entry.paused = isInstalled;
				entry.url = sizeText;
				// addItem always returns true, so every shown download is also written to the
				// cache. commit() writes the preferences synchronously.
				if (addItem(entry)) {
					mApkInfoCache.put(entry.getSavePath(), toJson(entry));
					app.getPrefs().edit().putString("pre_key_apk_info_cache",
							mApkInfoCache.toString()).commit();
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
	
    /**
     * 列表为空时显示空内容并隐藏提示
     */
    final void updateEmptyView() {
    	// getCount includes header rows, so the list stays visible as long as any row exists.
    	if (mAdapter.getCount() > 0) {
        	mListView.setVisibility(View.VISIBLE);
        	mEmptyView.setVisibility(View.GONE);
        } else {
        	mListView.setVisibility(View.GONE);
        	mEmptyView.setVisibility(View.VISIBLE);
        	mTipsView.setVisibility(View.GONE);
        }
    }
    
	/**
	 * 删除游戏
	 * @param downloadRecord
	 */
	private void removeDownloadRecord(DownloadRecord downloadRecord) {
		if (mAdapter == null)
			return;
		long length = 0;
		// Rows are matched where sourcePath equals the record's package name, and only the first
		// match is handled.
		for (int i = 0; i < mAdapter.getItems().size(); i++) {
			AppEntry entry = (AppEntry)mAdapter.getItem(i);
			if (entry != null && entry.sourcePath != null 
					&& entry.sourcePath.equals(downloadRecord.pkgName)) {
				if (mAdapter.getItems().size() > 0) {
					// The checked list runs parallel to the items, so a row is removed only when
					// its index is within that list.
					if(mAdapter.getCheckedList().size() > i) {
						length = length + entry.fileSize;
						mAdapter.removeItem(i);
						// Removing the package may leave its letter header empty. removeItemByName
						// then drops the header.
						removeItemByName(entry.extra);
					}
				}
				break;
			}
		}
		
		mAdapter.notifyDataSetChanged();
		// The toast appears only for a positive length, but the tips are refreshed either way.
		showDeleteResult(length);
		mTotalSize -= length;
		exitEditMode();
		updateEmptyView();
	}
	
	/**
	 * @param length 删除节省空间的长度
	 */
	private void showDeleteResult(long length) {
		if (length > 0) {
			app.showAnimationsToast("删除成功，已为您节省" + FileUtils.formatSize(length) + "", null, 0, 0);
		}
		updateTips();
	}
	
	/**
	 * A non-null index deletes the single row at that position. A null index deletes every checked
	 * row.
	 */
	void deleteItems(Integer index) {
		List<DownloadRecord> downloadRecords = new ArrayList<DownloadRecord>();
		List<AppEntry> appfiles = new ArrayList<AppEntry>();
		AppEntry entry;
		DownloadRecord downloadRecord;
		File file;
		String filePath = "";
		// If getApkDir returns null, filePath stays "", and then every savePath passes the
		// startsWith check below.
		if (((file = GameUtil.getApkDir(app)) != null)) {
			filePath = file.getAbsolutePath();
		}
		
		if (null != index) {
		    entry = (AppEntry) mAdapter.getItem(index);
		    // Header labels are one uppercase letter, so the length check keeps header rows out of
		    // the deletion.
		    if (entry != null && entry.label.length() > 1) {
		        appfiles.add(entry);
		        
		        if (entry.savePath != null && !"".equals(entry.savePath) && entry.savePath.startsWith(filePath)) {
		            //下载管理中的数据库删除数据
		            downloadRecord = mDownloadRecordModel.queryRecord(entry.sourcePath, 
		                    entry.progress, entry.fileSize);
		            if (downloadRecord != null) {
		                downloadRecords.add(downloadRecord);
		            }
		        }
		    }
		} else {
			// Walks the checked list by index and reads the matching adapter row.
			for (int i = 0; i < mAdapter.getCheckedList().size(); i++) {
				if (mAdapter.isItemChecked(i)) {
					if (mAdapter.getCount() >= i) {
						entry = (AppEntry)mAdapter.getItem(i);
						
						if (entry != null && entry.label.length() > 1) {
							appfiles.add(entry);
							Logger.debug("", GameUtil.getApkDir(app), entry.savePath);
							if (entry.savePath != null && entry.savePath.startsWith(filePath)) {
								//下载管理中的数据库删除数据
								downloadRecord = mDownloadRecordModel.queryRecord(entry.sourcePath, 
										entry.progress, entry.fileSize);
								if (downloadRecord != null) {
									downloadRecords.add(downloadRecord);
								}
							}
						}
					}
				}
			}
		}
		// 只删除第一条下载记录
		if (downloadRecords.size() > 0) {
			// At most one download record is removed per call, even when several are collected.
			DownloadManager2.remove(downloadRecords.get(0), false);
		}
		
		if (appfiles.size() > 0) {
			deleteFiles(appfiles);
		}
	}
	
	private void deleteFiles(List<AppEntry> deleteEntrys) {
		long deleteLength = 0;
		AppEntry entry;
		File file;
		StringBuilder sb = new StringBuilder();
		// For each entry, finds the adapter row with the same savePath, removes it and any header
		// left empty, and then deletes the file.
		for (Iterator<AppEntry> iterator = deleteEntrys.iterator(); iterator.hasNext();) {
			entry =  iterator.next();			
			if (entry != null) {
				for (int i = 0; i < mAdapter.getItems().size(); i++) {
					AppEntry temEntry = (AppEntry)mAdapter.getItem(i);
					if (temEntry != null && temEntry.savePath != null
							&& temEntry.savePath.equals(entry.savePath)) {
						if (mAdapter.getItems().size() > 0) {
							if(mAdapter.getCheckedList().size() > i) {
								mAdapter.removeItem(i);
								removeItemByName(entry.extra);
								file = new File(entry.savePath);
								// Only files that exist add to deleteLength. Missing files add
								// their names to a comma-separated list instead.
								if (file.exists()) {
									deleteLength += entry.fileSize;
									FileUtils.deleteRecursively(file);
								} else {
								    if (entry.label.length() > 1) {
								        sb.append(file.getName()).append(",");
								    }
								}
							}
						}
						break;
					}
				}
			}
		}
		// The total drops by the bytes actually deleted from disk.
		mTotalSize = mTotalSize - deleteLength;
		if (deleteLength > 0) {
			showDeleteResult(deleteLength);
		} else {
		    if (sb.length() > 0) {
            	// Strips the trailing comma, so "a.apk,b.apk," becomes "a.apk,b.apk".
            	String deleteText = sb.substring(0, sb.length() - 1) ;
            	app.showAnimationsToast(deleteText + "", null, 0, 0);
            }
		}
		// After the data changes, the view is refreshed, edit mode is left, and the edit button
		// state is re-posted.
		mAdapter.notifyDataSetChanged();
		exitEditMode();
		updateEmptyView();
		updateEditEnabled();
	}
	
	private void removeItemByName(String name) {
		
		AppEntry item;
		
		int hasCount = 0;
		Integer headerIndex = null;
		
		// Counts rows that share this initial. Rows whose remark is longer than one character
		// count as packages, and a single-character remark marks the header.
		for (int x = 0; x < mAdapter.getItems().size(); x++) {
			item = (AppEntry) mAdapter.getItem(x);
			if (item.extra.equals(name)) {
				if (item.remark.length() > 1) {
					hasCount++;
				} else {
					// this is header
					headerIndex = x;
				}
			}
		}
		// The header goes only when no package rows remain under its letter. Dropping the map key
		// makes the next package with that letter create a fresh header.
		if (hasCount < 1 && headerIndex != null) {
			mAdapter.removeItem(headerIndex);
			mPkgCountMap.remove(name);
		}
	}
	
	private void initViews() {
        mTopBar = (RelativeLayout) findView(R.id.top_bar_linearlayout);
        // Hidden until toggleEditMode shows it.
        mTopBar.setVisibility(View.GONE);
        
        mSelectAllButton = (Button) mTopBar.findViewById(R.id.btnSelectAll);
        mSelectAllButton.setOnClickListener(this);
        mSelectAllButton.setVisibility(View.VISIBLE);
        
        TextView titleTextView = (TextView) findView(R.id.tvHeaderBarTitle);
        titleTextView.setText(mResources.getText(R.string.edit));
        
        View backButton = findView(R.id.btnHeaderBarBack);
        backButton.setOnClickListener(this);

        mListView = (ActionSlideExpandableListView) findView(R.id.lvDownloadedForPkgs);

        mEmptyView = (LinearLayout) findView(R.id.tvEmptyListNotice);

        mEditPanel = findView(R.id.llEditPanelViewDownloaded);

        mErrorView = (LinearLayout) findView(R.id.llErrorNotice);
        Button reloadButton = (Button) findView(R.id.btnReload);
        reloadButton.setOnClickListener(this);
        
        mDeleteButton = (Button) mEditPanel.findViewById(R.id.btnDeleteDownloaded);
        mDeleteButton.setOnClickListener(this);
        
        mScanningView = findView(R.id.llScanning);
        
        mLoadingView = (LoadingView)findView(R.id.loadingView);

        mTipsView = (TextView) findView(R.id.tvTips);
        
        mDeleteButtonFormat = mResources.getString(R.string.pkgs_btn_delete_text);
        mDeleteText = mResources.getString(R.string.delete);
        
		// The cache is restored before loadData so the scan can reuse parsed results. Malformed
		// JSON is logged, and the empty cache is kept.
		String data = app.getPrefs().getString("pre_key_apk_info_cache", null);
		if (data != null) {
			try {
				mApkInfoCache = new JSONObject(data);
			} catch (JSONException e) {
				Logger.logException(e);
			}
		}
		loadData();
	}
	
	private void loadData() {
    	mLoadingView.setVisibility(View.VISIBLE);
    	mTipsView.setVisibility(View.VISIBLE);
    	mTipsView.setText(mResources.getText(R.string.space_manager_scanning));
        // Only exceptions thrown while setting up the adapter and starting the task show the error
        // view. Failures in the background scan do not reach this catch.
        try{
        	initAdapterAndScan();
        }catch(Exception e){
        	showErrorView();
        }
	}

	private void showErrorView(){
        mErrorView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEditPanel.setVisibility(View.GONE);
	}
	
	/**
	 * 禁用删除按钮
	 */
	final void disableDeleteButton() {
		// The label falls back to the plain delete text with no size.
		if (mDeleteButton.isEnabled()) {
			mDeleteButton.setEnabled(false);
		}
		mDeleteButton.setText(mDeleteText);
	}
	
    /**
     * 更新删除按钮文字并且设置可用
     */
	final void updateDeleteText() {
		if (!mDeleteButton.isEnabled()) {
			mDeleteButton.setEnabled(true);
		}
		mSelectedSize = 0;
		List<AppEntry> downloadingList = mAdapter.getItems();
		
		List<Boolean> checkList = mAdapter.getCheckedList();
		// Sums sizes only when the checked list covers every item. Otherwise the button shows a
		// size of zero.
		if (checkList.size() >= downloadingList.size()) {
			for (int x = 0; x < checkList.size(); x++) {
				if (checkList.get(x)) {
					mSelectedSize += downloadingList.get(x).getFileSize();
				}
			}
		}
		// Fills the format with the formatted size, for example producing a label with "2.2M".
		String text = String.format(mDeleteButtonFormat, FileUtils.formatSize(mSelectedSize));
		mDeleteButton.setText(text);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnHeaderBarBack:
				// Back in the header only leaves edit mode and never navigates away.
				if (mAdapter.isInEditMode()) {
					exitEditMode();
				}
				break;
				
			case R.id.btnReload:
				// 重新加载
				loadData();
				break;
				
			case R.id.btnDeleteDownloaded:
				// 点击删除选中的已下载文件/游戏
				showDeleteConfirm("", null);
				break;
			case R.id.btnSelectAll:
				if(mAdapter.isAllSelected()){
					mAdapter.setAllChecked(false);
					mSelectAllButton.setText(mResources.getText(R.string.selectAll));
					disableDeleteButton();
				}else{
					mAdapter.setAllChecked(true);
					mSelectAllButton.setText(mResources.getText(R.string.un_selectAll));
					updateDeleteText();
				}
				mListView.invalidateViews();
				break;
			case R.id.btnItemButton:
				// 显示删除的下载管理的item数据
				showDeleteConfirm("", view.getTag());
				break;
			case R.id.expandable:
				// The view's tag is the row's PkgViewHolder, whose position indexes the adapter.
				PkgViewHolder viewHolder = (PkgViewHolder) view.getTag();
				if (null != viewHolder) {
					// 位置索引
					int position = viewHolder.position;
					AppEntry entry = (AppEntry) mAdapter.getItem(position);
					if (entry != null && entry.savePath != null && !"".equals(entry.savePath)) {
					    Bundle bundle = new Bundle();
					    bundle.putString("apkPath", entry.savePath);
					    String appName = entry.label;
					    if (null != entry.label) {
					        // Keeps the label text before the first dot, so "game.apk" becomes
					        // "game".
					        String[] arrayName = entry.label.split("\\.");
                            if (null != arrayName && arrayName.length > 0) {
                                appName = arrayName[0];
                            }
                        }
					    bundle.putString("apkName", appName);
					    cn.brivovia.game9.biz.util.NavigationUtil.installApk(app, bundle.getString("apkPath"));
					    
					    if (null != entry.sourcePath) {
                            // Records a stat string made of the package name followed by a
                            // backtick.
                            StatManager.getInstance().addStat("" + entry.sourcePath + "`");
                        }
					}
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onBackPressed() {
        // Consumes the back press only while in edit mode.
        if (mAdapter != null && mAdapter.isInEditMode()) {
        	exitEditMode();
            return true;
        }
        return false;
	}
	
	public boolean isScanning() {
		return mScanning;
	}
	
    public void toggleEditMode() {
    	if (mAdapter.isInEditMode()) {
    		exitEditMode();
    	} else {
            // Collapses expanded rows and disables expansion, so taps select rows instead.
            mListView.collapse();
            mListView.setItemCanExpand(false);
    		mSelectAllButton.setText(mResources.getText(R.string.selectAll));
    		mTopBar.setVisibility(View.VISIBLE);
    		mAdapter.setEditMode(true);
    		showEditPanel();
    		eventCenter.post(EventType.SPACE_MANAGER_PKGS_EDIT_MODE, Boolean.valueOf(true), 3);
    	}
    }
    
    private void showEditPanel() {
        mEditPanel.setVisibility(View.VISIBLE);
        disableDeleteButton();
    }
    
    public void exitEditMode() {
        mListView.setItemCanExpand(true);
        // All checks are cleared, so the next edit session starts with nothing selected.
        mAdapter.setAllChecked(false);
		mAdapter.setEditMode(false);
        mTopBar.setVisibility(View.GONE);
        mEditPanel.setVisibility(View.GONE);
        eventCenter.post(EventType.SPACE_MANAGER_PKGS_EDIT_MODE, Boolean.valueOf(false), 3);
    }
	
    public boolean isEditMode() {
        return (mAdapter != null && mAdapter.isInEditMode());
    }

    private boolean isPackageInstalled(String packageName, int versionCode) {
        boolean isInstalled = false;
        try {
            // getPackageInfo throws when the package is not installed. That exception is logged
            // and gives false.
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, 0);
            // A package counts as installed only when its versionCode equals the given one.
            if (packageInfo != null && packageInfo.versionCode == versionCode) {
            	isInstalled = true;
            }
        } catch (Exception e) {
        	Logger.logException(e);
        }
        return isInstalled;
    }
	
	/**
	 * @param version 版本号
	 * @param size 大小
	 * @param paused 对应包是否已安装
	 */
	private String formatSizeLabel(String version, String size, boolean paused) {
		// Returns "version  |  size", for example "1.0  |  12.3M". The installed flag does not
		// change the output.
		if (paused)
			return "" + version + "  |  " + size;
		else 
			return "" + version + "  |  " + size;
	}
    
    /**
     * 删除确认框
     * @param text：提示内容
     * @param tag：item包中的数据
     */
    private void showDeleteConfirm(String text, Object tag) {
        // One MessageBox is created lazily and reused for every confirm.
        if (mMessageBox == null) {
            mMessageBox = new MessageBox(getActivity());
        }
        
        mMessageBox.setTitle("");
        mMessageBox.setPositiveText("");
        mMessageBox.setNegativeText("");
        // The message tag identifies this confirm dialog, and the title tag carries the row tag,
        // or null for a checked-rows delete.
        mMessageBox.setMessageTag((Object) "ask_delete_pkgs_msg_box_flag");
        mMessageBox.setMessage(text);
        
        mMessageBox.setTitleTag(tag);
        mMessageBox.setListener(new PkgsDialogListener(this));
        mMessageBox.showDialog(true, false);
    }
	
	/**
	 * 列表初始化操作
	 */
	private void initAdapterAndScan() {
		// Both flags are set before the task starts, so scanDirectory does not return at its first
		// check.
		mScanCompleted = false;
		mScanning = true;
        // The adapter is created only once. A reload through btnReload reuses it.
        if (mAdapter == null) {
            mAdapter = new PkgListAdapter(this, new ArrayList<AppEntry>());
            mListView.setOnItemLongClickListener(mAdapter);
            mListView.setOnItemClickListener(mAdapter);
            mListView.setAdapter(mAdapter);
        }
        mScanningView.setVisibility(View.VISIBLE);
		// Long clicks and expansion stay off while the scan runs.
		mListView.setLongClickable(false);
        
        mListView.setItemCanExpand(false);
        ThreadPools.runOnPool(new CleanupTask(this));		
	}
	
    /**
     * 更新列表头部tips，显示如“总共计充斥硬盘的安装包：10个，大小：35M”
     */
    final void updateTips() {
        String template = app.getString(R.string.pkgs_tips_text);
        String size = FileUtils.formatSize(mTotalSize);
        String tipsText = String.format(template,
                (mAdapter.getCount() - mPkgCountMap.size()), size);
        // The highlight span is placed on the first occurrence of the size text within the
        // formatted string.
        int start = tipsText.indexOf(size);
        SpannableStringBuilder textHighlight = new SpannableStringBuilder(tipsText);
        textHighlight.setSpan(new ForegroundColorSpan(app.getResources().getColor(R.color.top_nav_tips_num_color)),
                start, start + size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTipsView.setText(textHighlight);
    }
	
    /**
     * 编辑按钮状态变更
     */
	final void updateEditEnabled() {
    	// Any row, header included, enables the edit button.
    	boolean hasData = (mAdapter.getCount() > 0);
        eventCenter.post(EventType.SPACE_MANAGER_PKGS_EDIT_ENABLED, Boolean.valueOf(hasData), 3);
	}

	/**
	 * 扫描磁盘
	 * @param directory 扫描位置
	 */
	void scanDirectory(File directory) {
		// Recursive, depth-first walk. A null directory or a completed or stopped scan ends this
		// branch.
		if (directory == null || mScanCompleted) {
			// 中止当前扫描过程
			return;
		}
		
		// listFiles returns null for unreadable paths, and that is treated like an empty
		// directory.
		File[] list = directory.listFiles();
		if (list == null || list.length <= 0) {
			// 中止当前扫描过程
			return;
		}
		
		String name;
		for (File file : list) {
			// Directories named tmp or micromsg (any case) or LOST.DIR are skipped. Every other
			// directory is descended into.
			if (file.isDirectory() 
					&& (!(name = file.getName()).startsWith(".") || name.toUpperCase().startsWith(""))
					&& !name.toLowerCase().equals("tmp") 
					&& !name.toUpperCase().equals("LOST.DIR")
					&& !name.toLowerCase().equals("micromsg")
					&& !name.toLowerCase().equals("")) {
				Logger.debug("", file.getPath());
				scanDirectory(file);
			} else {
				name = file.getName();
				if (name.endsWith(".apk")) {
					Logger.debug("", file.getAbsolutePath());
					try {
                        AppEntry entry = null;
                        
                	    // 读取AndroidManifest.xml，读取失败的apk跳过
                        if (!mApkInfoCache.has(file.getAbsolutePath())) {
                        	JarFile jarFile = null;
                        	InputStream inputStream = null;
                        	try {
                        		jarFile = new JarFile(file.getAbsolutePath());
                        		inputStream = jarFile.getInputStream(jarFile.getEntry("AndroidManifest.xml"));
                        		inputStream.read();
                        	} catch (Exception e) {
                        		Logger.logException(e);
                        		continue;
                        	} finally {
                        		IoUtils.closeQuietly(jarFile);
                        		if (null != inputStream) {
                        			inputStream.close();
                        		}
                        	}
                        	
                        	// The freshly parsed entry is put into the in-memory cache under its
                        	// save path.
                        	entry = ApkInfoUtil.getApkInfo(
                        			app, file.getAbsolutePath());
                        	// 更新缓存apk信息
                        	if (entry != null) {
                        		JSONObject object = toJson(entry);
                        		mApkInfoCache.put(entry.getSavePath(), 
                        				object);
                        	}
						} else {
							// A cache hit avoids parsing the apk again.
							entry = fromJson(mApkInfoCache.getJSONObject(file.getAbsolutePath()));
						}

                        if (entry != null) {
	                        // For scanned entries, progress holds the version code and channel
	                        // holds the version name.
	                        entry.paused = isPackageInstalled(entry.sourcePath, entry.progress);
	                        String txt = formatSizeLabel(entry.getChannel(),
	                        		FileUtils.formatSize(entry.getFileSize()), entry.isPaused());
	                		entry.setUrl(txt);
	                		// The label becomes pinyin, remark becomes its initials, and extra
	                		// becomes the first initial, which is the grouping key. An empty
	                		// remark throws on substring, and the file is skipped.
	                		entry.label = PinyinUtil.toPinyin(entry.label);
	                        entry.remark = PinyinUtil.getInitial(entry.label);
	                        entry.extra = entry.remark.substring(0, 1);
	                        // The total is updated on the scanning thread.
	                        mTotalSize += entry.fileSize;
	                        
	                        // 添加到UI
	                        ThreadPools.post(new AddPkgTask(this, entry));
                        }
					} catch (Exception e) {
						Logger.logException(e);
					} catch (Throwable e) {
						Logger.logException(e);
					}					
				}
			}
		}
	}
	
	/**
	 * 向列表中追加文件信息并且展示
	 * @param entry
	 * @return 
	 */
	boolean addItem(AppEntry entry) {
		// The header row's savePath is "", so lookups by savePath never match it. Its
		// single-letter remark and label mark it as a header elsewhere.
		if (!mPkgCountMap.containsKey(entry.extra)) {
			// head为首字母
			AppEntry head = new AppEntry();
			head.remark = entry.extra;
			head.extra = entry.extra;
			head.label = entry.extra.toUpperCase();
			head.savePath = "";
			// 存入首字母对应的文件个数,从1开始
			mPkgCountMap.put(entry.extra, 1);
			// 首字母所在列表的位置
			mAdapter.addItem(mAdapter.getCount(), (AppEntry)head);
			mDuplicateCount++;
		} else {
			// 首字母已经存在，对应的文件个数+1
			int count = ((Integer) mPkgCountMap.get(entry.extra)).intValue() + 1;
			mPkgCountMap.put(entry.extra, count);
		}
		// Rows are always appended at the end of the adapter.
		mAdapter.addItem(mAdapter.getCount(), entry);
		mAdapter.notifyDataSetChanged();
		updateEmptyView();
		return true;
	}
	
	/**
	 * Only these seven fields are kept in the cache. fromJson reads back the same keys.
	 */
	public JSONObject toJson(AppEntry entry) {
		JSONObject object = new JSONObject();
        try {
        	if (entry != null) {
        		/** 应用名称 */
        		object.put("appName", entry.label);
        		/** 应用包名 */
        		object.put("appPackageName", entry.sourcePath);
        		/** 应用版本 */
        		object.put("appVersion", (entry.channel != null) ? entry.channel : "1.0");
        		/** 应用版本号 */
        		object.put("appVersionCode", entry.progress);
        		/** 应用状态 */
        		object.put("appState", entry.state);
        		/** 应用大小 */
        		object.put("appLength", entry.fileSize);
        		/** APK路径 */
        		object.put("appPath", entry.savePath);
        	}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return object;
	}
	
	/**
	 * A missing key throws, which stops reading at that point and leaves the remaining fields at
	 * their defaults. A null object yields an empty entry, never null.
	 */
	public AppEntry fromJson(JSONObject object) {
		AppEntry entry = new AppEntry();
		if (object != null) {
			try {
				entry.setLabel(object.getString("appName"));
				entry.setSourcePath(object.getString("appPackageName"));
				entry.setChannel(object.getString("appVersion"));
				entry.setProgress(object.getInt("appVersionCode"));
				entry.setState(object.getInt("appState"));
				entry.setFileSize(object.getLong("appLength"));
				entry.setSavePath(object.getString("appPath"));
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return entry;
	}
	
    @Override
    public void onShown() {
    	super.onShown();
        // Each time the page is shown, the list scrolls back to the first row.
        mListView.setSelection(0);
    }
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
