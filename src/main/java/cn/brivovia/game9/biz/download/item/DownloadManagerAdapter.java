/*
 * Backs a list of game rows in three modes chosen by setType: downloads in progress, installed
 * games, and games to follow or download. getView binds each row's holder from a GameEntry and its
 * DownloadRecord, passes button state to DownloadStateBinder or GameViewUtils, and stores the
 * holder as the tag of its clickable views. onClick reads that tag back, finds the entry by the
 * holder's position and picks an action from the button's current label. ListItemUpdater edits the
 * same entries and the list returned by getItems2, and follow goes through a login prompt with
 * FollowLoginCallback when no account is logged in.
 */
package cn.brivovia.game9.biz.download.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.biz.main.common.DownloadStateViews;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.image.ImageLoader;
import cn.brivovia.game9.module.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 下载管理界面列表适配器
 */
public class DownloadManagerAdapter extends FollowAdapter implements View.OnClickListener{

	/**
	 * Values for setType; getView and onClick branch on them to choose each row's layout state and
	 * button actions.
	 */
	public static int TYPE_DOWNLOADING = 0; // 正在下载
	
	public static int TYPE_INSTALLED = 1; //已安装游戏
	
	public static int TYPE_FOLLOW = 2;

	private LayoutInflater inflater;

	private int type = TYPE_DOWNLOADING;

	/**
	 * Set to the caller's list in the constructor and in setItems without copying, so changes made
	 * by the caller or by ListItemUpdater show in getCount and getView after notifyDataSetChanged.
	 */
	private List items = new ArrayList();

	private Context context;

	private BrivoViaClientApplication app;
	private String pageName;

	/**
	 * Passed to DownloadActionHelper.performAction and into stat objects; setSourceTag turns null
	 * into an empty string.
	 */
	private String sourceTag = "wdyx_qbyx_pp";

	private int itemLayoutId = R.layout.main_my_games_download_manager_listview_item;

	/**
	 * The context is cast to Activity in onClick for startDownload, so it must be an Activity.
	 */
	public DownloadManagerAdapter(List gameEntries, Context context) {
		super(context);
		this.items = gameEntries;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.app = BrivoViaClientApplication.getInstance();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do that before the new items show. A
	 * null list becomes an empty one, so getCount never sees null.
	 */
	public void setItems(List items) {
		if (items == null) {
			this.items = new ArrayList();
		} else {
			this.items = items;
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSourceTag(String tag) {
		this.sourceTag = tag;
		if (TextUtils.isEmpty(this.sourceTag)) {
			this.sourceTag = "";
		}
	}

	/**
	 * Logs and returns false instead of throwing when the add fails, for example for an index
	 * above the current size; the list is notified only on success.
	 */
	public boolean insertItem(int index, GameEntry entry) {
		boolean result = false;
		try {
			items.add(index, entry);
			notifyDataSetChanged();
			result = true;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return result;
	}

	/**
	 * Removal uses the list's equals test; when the entry is not present it returns false and
	 * skips the notify.
	 */
	public boolean removeItem(GameEntry entry) {
		boolean result = false;
		try {
			if (items.remove(entry)) {
				notifyDataSetChanged();
				result = true;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return result;
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy; ListItemUpdater.findItemHolder uses it to map an entry to
	 * its row index.
	 */
	public List getItems2() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an index past the end, such as a stale holder position after the list
		// shrank; getView and onClick treat that as nothing to bind or do.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the holder from convertView when one is given, so view lookups and click listeners
	 * are set once per inflated row; everything else is rebound on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new DownloadViewHolder();
			// Inflated without a parent. Most child views are looked up under the item view kept
			// in bottomBar, while progressContainer, moreView and arrowView come from the row
			// root.
			convertView = inflater.inflate(itemLayoutId, null);

			viewHolder.bottomBar = convertView.findViewById(R.id.item);
			viewHolder.iconView = (RecyclingImageView) viewHolder.bottomBar.findViewById(R.id.ivAppIcon);
			viewHolder.coverView = viewHolder.bottomBar.findViewById(R.id.ivGiftIcon);

			viewHolder.progressBar = (ProgressBar) viewHolder.bottomBar.findViewById(R.id.pbDownloadProgress);
			viewHolder.actionLayout = (RelativeLayout) viewHolder.bottomBar.findViewById(R.id.nameLayout);
			viewHolder.titleView = (TextView) viewHolder.bottomBar.findViewById(R.id.tvAppName);
			viewHolder.networkIcon = (RecyclingImageView) viewHolder.bottomBar.findViewById(R.id.ivStateIcon);
			viewHolder.statusText = (TextView) viewHolder.bottomBar.findViewById(R.id.tvDownloadSpeed);
			viewHolder.hintText = (TextView) viewHolder.bottomBar.findViewById(R.id.tvDownloadProgress);

			viewHolder.primaryButton = (ListViewItemButton) viewHolder.bottomBar.findViewById(R.id.btnItemButton);
			// The adapter itself is the listener; onClick tells the buttons apart by view id and
			// finds the row through the tag set at the end of getView.
			viewHolder.primaryButton.setOnClickListener(this);

			viewHolder.secondaryButton = (ListViewItemButton) viewHolder.bottomBar.findViewById(R.id.btnItemButtonInstall);
			viewHolder.secondaryButton.setOnClickListener(this);

			viewHolder.progressContainer = convertView.findViewById(R.id.expandable);
			viewHolder.progressContainer.setOnClickListener(this);
			viewHolder.moreView = convertView.findViewById(R.id.emptyView);

			viewHolder.tipText = (TextView) viewHolder.bottomBar.findViewById(R.id.tvGameType);
			viewHolder.sizeView = (TextView) viewHolder.bottomBar.findViewById(R.id.tvRecommendContent);
			viewHolder.arrowView = convertView.findViewById(R.id.divider);
			viewHolder.checkView = viewHolder.bottomBar.findViewById(R.id.listMark);

			viewHolder.infoLayout = (LinearLayout) viewHolder.bottomBar.findViewById(R.id.search_download_content);
			viewHolder.subtitleView = (TextView) viewHolder.bottomBar.findViewById(R.id.search_download_appName);
			viewHolder.speedText = (TextView) viewHolder.bottomBar.findViewById(R.id.search_download_appInfo);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DownloadViewHolder) convertView.getTag();
		}
		GameEntry entry = (GameEntry) getItem(position);
		// A missing or empty entry returns the recycled view unchanged, so it keeps whatever row
		// it showed last.
		if (entry == null || entry.isEmpty()) {
			return convertView;
		}
		viewHolder.titleView.setText(entry.getGameName());
		ImageLoader.loadImage(viewHolder.iconView, entry.getIconUrl(), R.drawable.default_icon_9u);

		DownloadRecord downloadRecord = entry.getDownloadRecord();
		if (downloadRecord != null) {
			// States 3 and 5 hide the bar and the percent text. State 6, which
			// ListItemUpdater.updateProgress sets, shows the entry's rank as the percent. Any
			// other state computes the percent from the byte counts.
			switch (downloadRecord.downloadState) {
			case 3:
			case 5:
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.hintText.setVisibility(View.GONE);
				break;
			default:
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				if (downloadRecord.downloadState == 6) {
					viewHolder.progressBar.setProgress(entry.getRank());
					viewHolder.hintText.setText(entry.getRank() + "%");
				} else {
					// A zero or negative file length shows 0% rather than dividing by it.
					if (downloadRecord.fileLength > 0) {
						double progress = IoUtils.calculatePercent(downloadRecord.downloadedBytes, downloadRecord.fileLength);
						// The double from IoUtils.calculatePercent is truncated to int for the
						// bar, while the text uses IoUtils.formatPercent on the full value.
						viewHolder.progressBar.setProgress((int) progress);
						viewHolder.hintText.setText(IoUtils.formatPercent(progress));
					} else {
						viewHolder.progressBar.setProgress(0);
						viewHolder.hintText.setText("0%");
					}
				}
				break;
			}
		}

		// In download mode the binder always runs. In other modes GameViewUtils.updateFollowButton
		// is tried first, and the binder runs only when it returns false. The getPosition argument
		// holds the download speed stored by ListItemUpdater.updateItem.
		if (type == TYPE_DOWNLOADING || !GameViewUtils.updateFollowButton(entry.getGameType(), entry.isFollowEnable()?1:0 , entry.isFollowed(), viewHolder, context.getResources())) {
			DownloadStateBinder.getInstance(context).bindState(viewHolder, entry, entry.getExtras(), entry.getPosition(),
					DownloadStateBinder.MODE_LIST);
		}
        String tip = entry.getDisplayInfo();
		if (TYPE_DOWNLOADING == type) {
			// Rows in download mode always use bar state 0 and show the check mark.
			DownloadStateViews.setDownloadState(viewHolder.bottomBar, 0);
			viewHolder.checkView.setVisibility(View.VISIBLE);
		} else if (TYPE_INSTALLED == type) {
			// Rows that are selected, pending or of gameType 2 show only the secondary button.
			// Pending rows label it need_upgrade, which onClick turns into a new download.
			// ListItemUpdater clears selected and pending on each download update.
			if (entry.isSelected() || entry.getGameType() == 2 || entry.isPending()) { // "打开"，有更新时显示“更新”按钮
				DownloadStateViews.setDownloadState(viewHolder.bottomBar, 1);
				viewHolder.tipText.setText(tip);
				viewHolder.sizeView.setText(entry.getDescription());
				viewHolder.secondaryButton.setVisibility(View.VISIBLE);
				viewHolder.primaryButton.setVisibility(View.GONE);
				if (entry.isPending()) {
					viewHolder.secondaryButton.setText(context.getResources().getText(R.string.need_upgrade));
				} else {
					viewHolder.secondaryButton.setText(context.getResources().getText(R.string.open));
				}
			} else {
				// With no record, or a record in state -1, the row shows the tip and the
				// description; a record in any other state switches the row to bar state 0.
				if (downloadRecord == null || -1 == downloadRecord.downloadState) {
					DownloadStateViews.setDownloadState(viewHolder.bottomBar, 1);
					viewHolder.tipText.setText(tip);
					viewHolder.sizeView.setText(entry.getDescription());
					int descTextSize = 12;
					// Converts 12dp to pixels for the current display density.
					int descTextDisplaySize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, descTextSize, context.getResources().getDisplayMetrics());
					// the description takes two lines when it is longer than 3/5 of the screen width.
					if (entry.getDescription().length() > (IoUtils.getScreenWidth(context) / 5) * 3 / descTextDisplaySize) {
						// Worked example with a screen width of 1080 px and density 3: the text
						// size is 36 px and the limit is (1080 / 5) * 3 / 36 = 216 * 3 / 36 = 18,
						// so a description of 19 or more characters gets two lines.
						viewHolder.sizeView.setLines(2);
					}
				} else {
					DownloadStateViews.setDownloadState(viewHolder.bottomBar, 0);
				}
			}

			// A positive gifting count shows the cover icon; the else branch hides it because the
			// row may be recycled.
			if (entry.getGifting() > 0) {
				viewHolder.coverView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.coverView.setVisibility(View.GONE);
			}
			// Entries with hasActiCode get icon_text_1 drawn to the right of the title; other
			// entries have it cleared, again because rows are recycled.
			if (!entry.hasActiCode()) {
				viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_text_1);
				viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			}

			// Installed rows never show the progress area, the arrow or the check mark.
			viewHolder.progressContainer.setVisibility(View.GONE);
			viewHolder.arrowView.setVisibility(View.GONE);
			viewHolder.checkView.setVisibility(View.GONE);
		} else if (TYPE_FOLLOW == type) {
            // Selected follow rows always show open, which onClick turns into a LAUNCH_APP event.
            if (entry.isSelected()) { // "打开"
				DownloadStateViews.setDownloadState(viewHolder.bottomBar, 1);
				viewHolder.secondaryButton.setVisibility(View.VISIBLE);
				viewHolder.primaryButton.setVisibility(View.GONE);
				viewHolder.secondaryButton.setText(context.getResources().getText(R.string.open));
			} else {
                // Only rows without an active record (null or state -1) get the primary button
                // labelled follow, followed or download; a record in any other state falls back to
                // bar state 0.
                if (downloadRecord == null || -1 == downloadRecord.downloadState) {
                    DownloadStateViews.setDownloadState(viewHolder.bottomBar, 3);
                    viewHolder.titleView.setVisibility(View.GONE);
                    // 显示“关注”或“下载”按钮
                    if (entry.getDownloadUrl() == null) {
                        // With a null download URL the button offers follow, and it is disabled
                        // and labelled followed once the entry is followed; with a URL it offers
                        // download.
                        if(entry.isFollowed()){
                            viewHolder.primaryButton.setEnabled(false);
                            viewHolder.primaryButton.setText(context.getResources().getText(R.string.followed));
                        }else{
                            viewHolder.primaryButton.setText(context.getResources().getText(R.string.follow));
                        }
                    }else{
                        viewHolder.primaryButton.setText(context.getResources().getText(R.string.download_text));
                    }
                }else{
                    DownloadStateViews.setDownloadState(viewHolder.bottomBar, 0);
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                }
            }

			// Follow rows show the name and summary in the search-style block and hide the tip,
			// size, progress area and check mark.
			viewHolder.subtitleView.setText(entry.getGameName());
			viewHolder.speedText.setText(GameViewUtils.getItemSummary(entry));

			viewHolder.tipText.setVisibility(View.GONE);
			viewHolder.sizeView.setVisibility(View.GONE);
			viewHolder.progressContainer.setVisibility(View.GONE);
			viewHolder.checkView.setVisibility(View.GONE);
		}

        // Stored on every bind so onClick acts on the row the view shows now, not the row it was
        // first inflated for.
        viewHolder.position = position;
        // Hidden in every mode, download mode included, after the branches above have run.
        viewHolder.progressContainer.setVisibility(View.GONE);
		// The holder is carried on each clickable view's tag; onClick casts it back and reads
		// position from it.
		viewHolder.primaryButton.setTag(viewHolder);
		viewHolder.secondaryButton.setTag(viewHolder);
		viewHolder.progressContainer.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Branches on the clicked view's id. Each branch re-reads the entry through
	 * getItem(holder.position) and does nothing when the holder or the entry is missing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		DownloadViewHolder holder = (DownloadViewHolder) v.getTag();
		switch (id) {
		case R.id.btnItemButton:
			if (holder != null) {
				GameEntry entry = (GameEntry) getItem(holder.position);
				if (entry != null && !entry.isEmpty()) {
					// The stat is sent before the label is checked, so every tap on a non-empty
					// row is counted whatever action follows.
					StatHelper.sendStatFields(statPage, statModule, entry.getGameIdString(), null, String.valueOf(holder.position + statPosition) );
					ListViewItemButton btn = (ListViewItemButton) v;
					// The action depends on the label text written by the binder or by getView, so
					// changing those strings changes which branch runs.
					String text = btn.getText().toString();
					if (text.equals(pauseText)) { // 暂停
						DownloadManager2.pauseDownload(entry.getGameId(), entry.getPackageName(), true);
					} else if (text.equals(resumeText)) { // 继续
						DownloadActionHelper.resumeDownload(entry.getDownloadRecord());
					} else if (text.equals(retryText)) { // 重试
						DownloadRecord record = entry.getDownloadRecord();
						if (record != null) {
							// In state 3 only error states 400 and 401 rerun performAction; any
							// other error in state 3 starts nothing, but notifyRetry below still
							// fires. All other states resume the download.
							if (record.downloadState == 3) {
								if (record.errorState == 400) {
									DownloadActionHelper.performAction(record, sourceTag);
								} else if (record.errorState == 401) {
									DownloadActionHelper.performAction(record, sourceTag);
								}
							} else { // 其他情况
								DownloadActionHelper.resumeDownload(record);
							}
							DownloadManager2.notifyRetry(record.gameId, record.pkgName);
						}
					} else if (text.equals(downloadText)) { // 下载游戏
						// Stat info is attached to the entry before startDownload. In installed
						// mode the array holds the button stat and the ad stat, with a null slot
						// when there is no ad info; in follow mode it is set only when ad info
						// exists.
						JSONObject adObject = null;
						AdStatInfo adStatInfo = entry.getGameStat();
						if (type == TYPE_INSTALLED) {
							// 统计
							JSONObject statObject = StatHelper.buildStatObject("btn_down", sourceTag, entry.getGameIdString(), "");
							if (adStatInfo != null) {
								// 广告统计
								adObject = StatHelper.buildStatJson("ad_down", "sy", entry.getGameIdString(), null, adStatInfo.admId,
										adStatInfo.adpId);
								StatHelper.sendStatFromGameNamed(adStatInfo, "ad_click");
							}
							entry.setStatInfo(StatHelper.toJsonArray(new Object[] { statObject, adObject }));
						} else if (type == TYPE_FOLLOW) {
							if (adStatInfo != null) {
								entry.setStatInfo(StatHelper.toJsonArray(new Object[] {
										StatHelper.buildStatObject("btn_down",  adStatInfo.position, adStatInfo.gameId, pageName), // 游戏统计
										}));
							}
						}
						// This cast requires the constructor's context to be an Activity.
						DownloadManager2.startDownload(entry, true, (Activity) context);
					}  else if (text.equals(followText)) {
						// Goes through startFollow, which skips entries without a positive game id
						// or without ad info.
						startFollow(entry, btn);
					}
				}
			}
			break;
		case R.id.btnItemButtonInstall: // 打开，安装
			if (holder != null) {
				GameEntry entry = (GameEntry) getItem(holder.position);
				if (entry != null) {
					AdStatInfo adStatInfo = entry.getGameStat();
					ListViewItemButton btn = (ListViewItemButton) v;
					String text = btn.getText().toString();
					// Open posts LAUNCH_APP with the package name. Installed mode also logs a
					// backtick-separated stat string ending in the game id and the current time
					// formatted as yyyyMMddHHmmss.
					if (text.equals(openText)) {
						if (type == TYPE_INSTALLED) {
							int gameId = entry.getGameId();
							app.getEventCenter().post(EventType.LAUNCH_APP, entry.getPackageName(), 3);
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							Date now = new Date(System.currentTimeMillis());
							String strNow = formatter.format(now);
							StatManager.getInstance().addStat("btn_open`sy_mryj`" + gameId + "`" + strNow);
						} else if (type == TYPE_FOLLOW) {
							app.getEventCenter().post(EventType.LAUNCH_APP, entry.getPackageName(), 3);
							DownloadRecord record = entry.getDownloadRecord();
							if (adStatInfo != null && record != null) {
								String action = "";
								// gameType 1 logs btn_open and gameType 2 logs btn_entergame; any
								// other type sends an empty action.
								if (record.gameType == 1) {
									action = "btn_open";
								} else if (record.gameType == 2) {
									action = "btn_entergame";
								}
								StatHelper.sendJsonStat(null, action, adStatInfo.position, adStatInfo.gameId, pageName);
							}
						}
					} else if (text.equals(needUpgradeText)) {
						entry.setStatInfo(StatHelper.toJsonArray(new Object[] { StatHelper.buildStatObject("btn_upgrade", sourceTag,
								entry.getGameIdString(), "") }));
						DownloadManager2.startDownload(entry, true, (Activity) context);
					} else {
						DownloadRecord record = entry.getDownloadRecord();
						if (record != null) {
							if (type == TYPE_FOLLOW) {
								if (adStatInfo != null) {
									StatHelper.sendJsonStat(null, "btn_install", adStatInfo.position, adStatInfo.gameId, pageName);
								}
							}
							DownloadActionHelper.performAction(record, sourceTag);
						}
					}
				}
			}
			break;
		// Tapping the row body posts a delete prompt for the row's record; rows without a record
		// ignore the tap.
		case R.id.expandable: // 界面区域
			if (holder != null) {
				GameEntry entry = (GameEntry) getItem(holder.position);
				if (entry != null) {
					DownloadRecord dr = entry.getDownloadRecord();
					if (dr != null) {
						app.getEventCenter().post(EventType.PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD, dr, 3);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Follows only when the game id is positive and ad info exists; otherwise the tap does nothing
	 * and the button keeps its label. Follow mode also sends a btn_bookonlinegame stat.
	 */
	private void startFollow(final GameEntry entry, final ListViewItemButton followButton) {
		int gameId = entry.getGameId();
		AdStatInfo adStatInfo = entry.getGameStat();
		if (gameId > 0 && (adStatInfo != null)) {
			follow(entry, followButton);
			if (type == TYPE_FOLLOW) {
				StatHelper.sendJsonStatWithExtras(null, pageName, "btn_bookonlinegame", adStatInfo.gameId, null,
						adStatInfo.admId, adStatInfo.adpId);
			}
		}
	}
	
	/**
	 * Disables the button and shows following before anything else, so repeated taps cannot start
	 * a second follow. When logged out it opens a login prompt; on success FollowLoginCallback
	 * calls this method again, which then reaches super.follow, and on failure it restores the
	 * button.
	 */
	@Override
	public void follow(final GameEntry gameEntry, final ListViewItemButton followButton) {
		followButton.setEnabled(false);
		followButton.setText(followButton.getContext().getResources().getString(R.string.following));
		if (AccountComponent.getInstance().isLogined()) {
			super.follow(gameEntry, followButton);
		} else {
			StatManager.getInstance().addStat("btn_signindialog", "gz", "", "");
			LoginRequest request = new LoginRequest(1);
			request.setActionName(followButton.getContext().getString(R.string.login));
			request.setToken(followButton.getContext().getString(R.string.follow_login_notice));
			request.setPassword("floatview");
			AccountComponent.getInstance().pullLogin(new FollowLoginCallback(this, request, gameEntry, followButton));
		}
	}

	/**
	 * Returns the same live list as getItems2.
	 */
	@Override
	public List getItems() {
		return getItems2();
	}

	/**
	 * Used in follow-mode stats; it stays null until set.
	 */
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

}
