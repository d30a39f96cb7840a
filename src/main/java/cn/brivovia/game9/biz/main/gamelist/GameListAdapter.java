/*
 * Binds game entries to list rows and turns row button taps into download, open, upgrade,
 * reinstall or follow actions, each with a statistics record. getView creates or reuses a
 * DownloadViewHolder for the row, and bindViewHolder fills it from the GameEntry at that position.
 * Both buttons carry the holder as their tag, so onClick can find the entry again by position. The
 * action depends on the label the button currently shows, which the follow and download-state
 * binding set. rankStyle 1 or 2 adds a numbered rank badge; any other value shows none.
 */
package cn.brivovia.game9.biz.main.gamelist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.base.ui.ListViewItemButton;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.biz.download.item.DownloadStateBinder;
import cn.brivovia.game9.biz.download.item.DownloadViewHolder;
import cn.brivovia.game9.biz.download.item.FollowAdapter;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.GameViewUtils;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.download.DownloadActionHelper;
import cn.brivovia.game9.module.download.DownloadManager2;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏列表适配器
 */
public class GameListAdapter extends FollowAdapter implements View.OnClickListener {
	protected BrivoViaClientApplication app;
	protected List dataList;
	protected LayoutInflater inflater;
    protected Context context;
	protected Resources resources;
	/**
	 * Page name used in the statistics records this adapter writes; setStatPage turns null or
	 * empty into an empty string.
	 */
	protected String statPage2;
	
    /**
     * 0 shows no rank badge; 1 and 2 show a numbered badge and differ in how rows after the third
     * and missing hot values are drawn.
     */
    protected int rankStyle = 0;

	public GameListAdapter(List dataList, LayoutInflater inflater, Context context) {
		super(context);
		this.dataList = dataList;
		this.inflater = inflater;
		this.context = context;

        app = BrivoViaClientApplication.getInstance();
        resources = app.getResources();
	}

	/**
	 * 该列表指定的统计页面名
	 */
    public void setStatPage(String page) {
        this.statPage2 = page;

        // Normalising to an empty string keeps the literal text null out of the backtick-joined
        // stat lines built in onClick and followGame.
        if (TextUtils.isEmpty(this.statPage2)) {
            this.statPage2 = "";
        }
    }

	public void setRankStyle(int rankStyle) {
		this.rankStyle = rankStyle;
	}
	
	public void setDataList(List dataList) {
		this.dataList = dataList;
	}
	
	private int itemLayoutId;
	
	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}
	
	public int getItemLayoutId() {
		// 0 means no layout was set, so the default grid item layout is used.
		return itemLayoutId == 0 ? R.layout.home_page_game_grid_items : itemLayoutId;
	}

	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

    public List getDataList() {
        return dataList;
    }

	public Object getItem(int position) {
        // A position at or past the end gives null, which onClick treats as no item.
        if (position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
	}

    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;

        if (convertView == null) {
            holder = new DownloadViewHolder();
            convertView = inflater.inflate(getItemLayoutId(), null);
            // The rank view is looked up only for rank styles, so timeView stays unset otherwise;
            // bindViewHolder reads it only under the same condition.
            if (rankStyle == 1 || rankStyle == 2) {
                holder.timeView = (TextView) convertView.findViewById(R.id.tvRank);
                holder.timeView.setVisibility(View.VISIBLE);
            }

            holder.contentView = convertView;
            holder.topDivider = convertView.findViewById(R.id.itemRl);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.tipText = (TextView) convertView.findViewById(R.id.tvGameType);
            holder.iconView = (RecyclingImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.coverView = convertView.findViewById(R.id.ivGiftIcon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbDownloadProgress);
            holder.primaryButton = (ListViewItemButton) convertView.findViewById(R.id.btnItemButton);
            // The adapter itself handles clicks on both buttons and finds the row through the
            // holder stored in the button's tag during binding.
            holder.primaryButton.setOnClickListener(this);
            holder.secondaryButton = (ListViewItemButton) convertView.findViewById(R.id.btnItemButtonInstall);
            holder.secondaryButton.setOnClickListener(this);
            holder.errorText = (TextView) convertView.findViewById(R.id.text_hot_degree);
            holder.shadowView = convertView.findViewById(R.id.layout_hot_degree);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return convertView;
    }

	protected void bindViewHolder(DownloadViewHolder holder, int position) {
	    if (rankStyle == 1 || rankStyle == 2) {
	        // The number is computed before the string concatenation, so position 4 shows 5.
	        holder.timeView.setText(position+1 + "");
	        if (position == 0) {
                holder.timeView.setBackgroundResource(R.drawable.home_icon_no_1_1);
                holder.timeView.setTextColor(context.getResources().getColor(R.color.white_normal));
            } else if (position == 1) {
                holder.timeView.setBackgroundResource(R.drawable.home_icon_no_2_1);
                holder.timeView.setTextColor(context.getResources().getColor(R.color.white_normal));
            } else if (position == 2) {
                holder.timeView.setBackgroundResource(R.drawable.home_icon_no_3_1);
                holder.timeView.setTextColor(context.getResources().getColor(R.color.white_normal));
            } else {
                // From the fourth row on, style 1 reuses the third badge, while style 2 drops the
                // background and uses the title text color.
                if (rankStyle == 1) {
                    holder.timeView.setBackgroundResource(R.drawable.home_icon_no_3_1);
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.white_normal));
                } else if (rankStyle == 2) {
                    holder.timeView.setBackgroundDrawable(null);
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.nav_title_text_color));
                } 
            }
        }
        
		// A null or empty entry leaves the recycled row's views as they were last bound.
		GameEntry gr = (GameEntry) dataList.get(position);
		if (gr != null && !gr.isEmpty()) {
		    holder.primaryButton.setVisibility(View.VISIBLE);
		    holder.titleView.setText(gr.getGameName());
		    // The extra title icon appears only in style 2 for entries with an activation code;
		    // otherwise it is cleared so a recycled row does not keep it.
		    if (rankStyle == 2 && gr.hasActiCode()) {
		        Drawable cn_dagu = resources.getDrawable(R.drawable.icon_text_1);
		        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, cn_dagu, null);
		    } else {
		        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		    }
			holder.tipText.setText(gr.getDisplayInfo());

			DownloadRecord record = gr.getDownloadRecord();

			if (record != null) {
                // Download state 6 takes the progress value from the entry's rank; otherwise
                // progress is the downloaded share of a known file length, and 0 when the length
                // is unknown.
                if (record.downloadState == 6) {
                    holder.progressBar.setProgress(gr.getRank());
                } else if (record.fileLength > 0) {
                    double progress = IoUtils.calculatePercent(record.downloadedBytes, record.fileLength);
                    holder.progressBar.setProgress((int) progress);
                } else {
                    holder.progressBar.setProgress(0);
                }
			}

			//首先判断是否需要关注
			boolean isFollow = GameViewUtils.updateFollowButton(gr.getGameType(), gr.isFollowEnable() ? 1 : 0, gr.isFollowed(), holder,resources);
			//不需要关注时，绑定下载按钮的状态
			if(!isFollow){
				DownloadStateBinder.getInstance(context).bindState(holder, gr, null, 0L, DownloadStateBinder.MODE_DETAIL);//每次重新设置状态
			}
			ImageLoader.loadImage(holder.iconView, gr.getIconUrl(), R.drawable.default_icon_9u);
			// The gift cover shows only when the entry has a positive gifting value.
			if (gr.getGifting() > 0) {
				holder.coverView.setVisibility(View.VISIBLE);
			} else {
				holder.coverView.setVisibility(View.GONE);
			}


			// Storing the position and tagging both buttons with the holder lets onClick look up
			// this row's entry.
			holder.position = position;
			holder.primaryButton.setTag(holder);
			holder.secondaryButton.setTag(holder);
			
			if (holder.topDivider != null) {
			    holder.topDivider.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(gr.getHotValue())) {
				holder.shadowView.setVisibility(View.VISIBLE);
				String hotString = null;
				// Style 2 shows the raw hot value; other styles format it with the hot_value
				// string.
				if (rankStyle == 2) {
					hotString = gr.getHotValue();
				} else {
					hotString = resources.getString(R.string.hot_value, gr.getHotValue());
				}

				holder.errorText.setText(hotString);
				Drawable rankImg = resources.getDrawable(GameViewUtils.getRankIcon(gr.getTrend()));
				holder.errorText.setCompoundDrawablesWithIntrinsicBounds(null, null, rankImg, null);
			} else {
				// Rank styles hide the hot value area but keep its space; other styles remove it
				// from the layout.
				if (rankStyle == 1 || rankStyle == 2) {
					holder.shadowView.setVisibility(View.INVISIBLE);
				} else {
					holder.shadowView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 列表里点击了一个按钮（如下载）
	 */
	public void onClick(View v) {
		// Only views tagged with a holder are handled; the entry is fetched again by position and
		// ignored if it is missing or empty.
		DownloadViewHolder holder = (DownloadViewHolder) v.getTag();
		if (holder != null) {
			GameEntry item = (GameEntry) getItem(holder.position);
            if (item == null || item.isEmpty()) {
                return;
            }
			DownloadRecord record = item.getDownloadRecord();
			
			int gameId = item.getGameId();
			String packageName = item.getPackageName();
			String gameIdStr = item.getGameIdString();
			
			// Each tap logs a stat, with the row position shifted by statPosition, before the
			// action runs.
			StatHelper.sendStatFields (statPage, statModule, gameIdStr, null, String.valueOf(holder.position + statPosition));
			ListViewItemButton button = (ListViewItemButton) v;
			String buttonText = button.getText().toString();
			// The button id picks the group and the button's current label picks the action, so
			// the labels compared here must match those set during binding.
			switch (v.getId()) {

				//暂停、继续、重试、下载、关注
				case R.id.btnItemButton:
					
					if (buttonText.equals(pauseText)) {
						// 暂停
						DownloadManager2.pauseDownload(gameId, packageName, true);
					} else if (buttonText.equals(resumeText)) {
						// 继续
                        if (record != null) {
                            DownloadActionHelper.resumeDownload(record);
                        }
                    } else if (buttonText.equals(retryText)) {// 重试
                        // Retry in download state 3 re-runs the action only for error states 400
                        // and 401 and does nothing for other errors; any other record, or no
                        // record, resumes the download by game id and package name.
                        if (record != null && record.downloadState == 3) {
                            if (record.errorState == 400) {
                                DownloadActionHelper.performAction(record, this.statPage2);
                            } else if (record.errorState == 401) {
                                DownloadActionHelper.performAction(record, this.statPage2);
                            }
                        } else {
                            DownloadManager2.resumeDownload(gameId, packageName);
                        }
					} else if (buttonText.equals(downloadText)) {
						// 下载
						JSONObject stat = StatHelper.buildStatObject("btn_down", statPage2, gameIdStr, "");
						JSONObject advStat = null;
						
						AdStatInfo gstat = item.getGameStat();
						
						if (gstat != null && !StringUtils.isEmpty(gstat.adpId)) {
							advStat = StatHelper.buildStatJson("ad_down", "sy", gameIdStr, null, gstat.admId, gstat.adpId);
							StatHelper.sendStatFromGameNamed(gstat, "ad_click");
						}
						
						item.setStatInfo(StatHelper.toJsonArray(new Object[]{stat, advStat}));
						
						DownloadManager2.startDownload(item, true, (Activity) context);
					} else if (buttonText.equals(followText)) {
						followGame(item, button);
					}
					break;
				//打开、升级
				case R.id.btnItemButtonInstall: 
					if (buttonText.equals(openText)) {
                        // Type 1 is launched as a local app and type 2 is opened in the browser at
                        // its server URL; other types do nothing. Each stat line joins its fields
                        // with backticks, and the open stat ends with the local time formatted as
                        // yyyyMMddHHmmss.
                        if (item.getGameType() == 1) {
                            //打开本地游戏
                            app.getEventCenter().post(EventType.LAUNCH_APP, packageName , 3);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            Date date = new Date(System.currentTimeMillis());
                            
                            StatManager.getInstance().addStat("btn_open`"+statPage2+"`"+gameId+"`"+sdf.format(date));
                        } else if (item.getGameType() == 2 ) {//网页游戏类型
                        	GameUtil.openInBrowser(item.getServerUrl());
                        	
                        	StatManager.getInstance().addStat("btn_entergame`"+statPage2+"`"+gameId+"`");
                        }
					} else if (buttonText.equals(needUpgradeText)) { //需要升级
						JSONObject stat = StatHelper.buildStatObject("btn_upgrade", statPage2, gameIdStr, "");
						
						item.setStatInfo(StatHelper.toJsonArray(new Object[]{stat}));
						DownloadManager2.startDownload(item, true, (Activity) context);
					} else {//重装
						
						// Any other label on the second button reinstalls through the record's
						// action, and the entry's rank is then set to 0; without a record nothing
						// happens.
						if (record != null) {
							DownloadActionHelper.performAction(record, this.statPage2);
							//重装时，要清除之前的更新过标记 
							item.setRank(0);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 关注游戏，未登录时先弹出登录
	 */
	public void followGame(GameEntry item, ListViewItemButton button) {
		int gameId = item.getGameId();
		// Only positive game ids are followed. The button is disabled and shows the following text
		// so it cannot be tapped twice while the follow is in progress; FollowLoginCallback
		// restores it if the login state does not change.
		if (gameId > 0) {
			button.setEnabled(false);
			button.setText(resources.getString(R.string.following));
			if (AccountComponent.getInstance().isLogined()) {
				follow(item, button);
			} else {
				// Without a login, a login dialog is requested with a callback that carries this
				// adapter, the entry and the button.
				StatManager.getInstance().addStat("btn_signindialog", "gz", "", "");
				LoginRequest loginRequest = new LoginRequest(1);
				loginRequest.setActionName(resources.getString(R.string.login));
				loginRequest.setToken(resources.getString(R.string.follow_login_notice));
				loginRequest.setPassword("floatview");
				AccountComponent.getInstance().pullLogin(new FollowLoginCallback(this, loginRequest, item, button));
			}
			// The follow stat is recorded whether or not a login was needed.
			StatManager.getInstance().addStat("btn_bookonlinegame`" + statPage2 + "`" + gameId + "`");
		}
	}

	@Override
	public List getItems() {
		return getDataList();
	}
}
