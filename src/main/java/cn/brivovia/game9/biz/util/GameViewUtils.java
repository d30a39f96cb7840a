/*
 * Static helpers that fill game list and header views and build their display strings. Size and
 * count helpers turn raw byte sizes and download counts into short labels. The time helpers parse
 * "yyyy-MM-dd HH:mm:ss" strings: formatBeginTime relies on compareTime to decide whether an event
 * has started, and buildEventTitle joins that result with the event's title or type into a partly
 * coloured title. The loading helpers switch one container between its spinner and its
 * network-error block. The only shared state is the single SimpleDateFormat that getDateFormat
 * hands out.
 */
package cn.brivovia.game9.biz.util;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.item.DownloadViewHolder;
import cn.brivovia.game9.biz.download.item.GameEntry;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.game.base.AdStatInfo;
import cn.brivovia.game9.model.parcel.game.base.Event;
import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.model.parcel.game.base.Gbase;
import cn.brivovia.game9.module.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GameViewUtils {
	
	/**
	 * One instance is shared by every getDateFormat caller, and each call rewrites its pattern, so
	 * a format returned earlier takes on the pattern of the latest call.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();
	
	public static SimpleDateFormat getDateFormat(String pattern) {
		dateFormat.applyPattern(pattern);
		return dateFormat;
	}

	/**
	 * The title is written only when non-empty. With a listener, the whole header becomes
	 * clickable and shows its right arrow, plus the "view more" text when viewmore is non-empty;
	 * without one, clickability and those views are left as they were.
	 */
	public static void bindHeader(View backViewHeader, String title, SpannableStringBuilder content,	
			String viewmore, View.OnClickListener listener) {
		
		if (title != null && !"".equals(title)) {
			TextView mTitle = (TextView)backViewHeader.findViewById(R.id.tvTitle);
			mTitle.setText(title);
		}
		setContentText(backViewHeader, content);
		//反面header点击查看更多图标
		if (listener != null) {
			backViewHeader.findViewById(R.id.ivRight).setVisibility(View.VISIBLE);
			backViewHeader.setOnClickListener(listener);
			if (!TextUtils.isEmpty(viewmore)) {
				TextView mMore = (TextView)backViewHeader.findViewById(R.id.tvMore);
				mMore.setText(viewmore);
				mMore.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void setContentText(View backViewHeader, SpannableStringBuilder content) {
		if (content != null && !"".equals(content)) {
			// Writes the text and then hides it; INVISIBLE rather than GONE keeps its space in the
			// layout, so the header height stays the same.
			TextView mContent = (TextView)backViewHeader.findViewById(R.id.tvContent);
			mContent.setText(content);
			// content 置为不可见，但仍占位
			mContent.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Simple entries are labelled by category, all others by operation status; a null gbase gives
	 * an empty string.
	 */
	public static String getGameTag(Gbase gbase) {
		if (gbase == null) {
			return "";
		} else if (gbase.issimple) {
			return gbase.category;
		} else {
			return gbase.operationStatus;
		}
	}
	
	public static String getGameSummary(Game game) {
		double fileSize = game.getGameFileSize();
		// Bytes to megabytes with one decimal: 5,242,880 bytes becomes 5.0, so the result reads
		// like "tag|5.0M".
		fileSize /= (1024 * 1024);
		String sizeStr = String.format("%.1f", fileSize) + "M";
		return getGameTag(game.gbase) + "|" + sizeStr;
	}
	
	public static String getDownloadSummary(Game game) {
		String summary = "";
		if (game == null || game.gbase == null) {
			return "";
		} else {
			summary = getGameSummary(game);
			// Adds the localized monthly-download label directly followed by the raw monthly count
			// as a third part after the size.
			String countStr = BrivoViaClientApplication.getInstance().getResources().getString(R.string.month_download_stat) + game.gbase.downstatMonth;
			return summary + "|" + countStr;
		}
	}
	
	/**
	 * 游戏列表条目的摘要：分类、大小和周下载量
	 */
	public static String getItemSummary(GameEntry entry) {
		String category = entry.getGbase().category;
		double fileSize = entry.getFileSize();
		fileSize /= (1024 * 1024);
		String sizeStr = String.format("%.1f", fileSize);
		String summary = category;
		// Three shapes: a size of 0 gives the category alone, a weekly count above 100 adds size
		// and formatted count, otherwise only the size is added. Example: 10,485,760 bytes and 150
		// weekly downloads give "category| 10.0M| 周下载100+". Any non-zero byte count passes the
		// check, so a very small file shows "0.0M".
		if (entry.getDownstatWeek() > 100 && fileSize != 0) { 
			summary += "| " + sizeStr + "M| 周下载" 
					+ formatCount(entry.getDownstatWeek());
		} else if (fileSize != 0) {
			summary += "| " + sizeStr + "M";
		}
		return summary;
	}
	
	/**
	 * 下载量>100的格式化
	 */
	public static String formatCount(int count) {
		// Integer division truncates: 25,000 gives "2万+", 150 gives "100+", 999 gives "900+"; 100
		// or less is returned as the plain number.
		if(count >= 10000) {
			return count/10000 + "万+";
		}else if (count > 100) {
			return (count/100) * 100 + "+";
		}
		return count + "";
	}

	/**
	 * 上报统计点击游戏
	 */
	public static void reportGameClick(String prop, int gameid, String gname, String ac, String entrance, AdStatInfo adStatInfo) {
		JSONObject jpars = new JSONObject();
		IoUtils.put(jpars, "gameId", Integer.valueOf(gameid));
		IoUtils.put(jpars, "gameName", (Object) gname);
		// a1 is the entrance alone, or ac and entrance joined by an underscore when ac is given,
		// e.g. "home" and "banner" give "home_banner".
		if (ac == null) {
			IoUtils.put(jpars, "a1", (Object) entrance);
		} else {
			IoUtils.put(jpars, "a1", (Object) (ac+"_"+entrance));
		}
		//广告埋点信息
		if (adStatInfo != null) {
			// Ad fields are added only when adStatInfo is present; ada1 carries the raw ac, which
			// may be null at this point.
			IoUtils.put(jpars, "ada1", (Object) ac);
			IoUtils.put(jpars, "adpId", (Object) adStatInfo.adpId);
			IoUtils.put(jpars, "admId", (Object) adStatInfo.admId);
		}
		// Hands the collected parameters to GameUtil.switchToPage under the prop key, with null as
		// the third argument.
		GameUtil.switchToPage(prop, jpars, (String) null);
	}
	
	/**
	 * 格式化时间，解析失败时返回原字符串
	 */
	public static String formatDate(String time, String pattern, String dstPattern) {
		// Any null argument returns time as given, so a null time yields null.
		if (time == null || pattern == null || dstPattern == null) {
			return time;
		}
		try {
			SimpleDateFormat srcFormat = new SimpleDateFormat(pattern);
			Date date = srcFormat.parse(time);
			SimpleDateFormat dstFormat = new SimpleDateFormat(dstPattern);
			return dstFormat.format(date);
		} catch (Exception e) {
			Logger.error(e);
			return time;
		}
	}

	/**
	 * Shows the container with its error block in place of the spinner. True picks the no-network
	 * image and text, false the generic load-error pair. The listener is set on the whole
	 * container, so a tap anywhere on it reaches the listener.
	 */
	public static void showNetworkError(View loadingView, boolean isNetWorkUnWork, android.view.View.OnClickListener listener) {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        int netErrImWRes;
        int errTextRes;
        if (isNetWorkUnWork) {
            netErrImWRes = R.drawable.net;
            errTextRes = R.string.more_packet_network_unavailable_notice_click;
        } else {
            netErrImWRes = R.drawable.load_err;
            errTextRes = R.string.network_load_err_click;
        }

        View net_err = loadingView.findViewById(R.id.llNetWorkUnavailableNotice);
        ((ImageView) net_err.findViewById(R.id.net_err_img)).setBackgroundResource(netErrImWRes);
        ((TextView) net_err.findViewById(R.id.net_err_text)).setText(errTextRes);
        loadingView.setOnClickListener(listener);
        loadingView.findViewById(R.id.loadingView).setVisibility(View.GONE);
        net_err.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Shows or hides the container and spinner together and always hides the error block, so after
	 * showNetworkError a call with true brings the spinner back and a call with false hides
	 * everything.
	 */
	public static void toggleLoading(View loadingView, boolean isLoading) {
		if (loadingView == null) {
			return;
		}
		int visibility = isLoading ? View.VISIBLE : View.GONE;
		loadingView.setVisibility(visibility);
		View net_err = loadingView.findViewById(R.id.llNetWorkUnavailableNotice);
		loadingView.findViewById(R.id.loadingView).setVisibility(visibility);
		net_err.setVisibility(View.GONE);
	}
	
	/**
	 * 创建组件数据列表
	 * @param size
	 * @return list
	 */
	public static List createItemList(int size) {
		// Fills the list with size placeholder entries from GameEntry.empty(); 0 yields an empty
		// list, and a negative size makes the ArrayList constructor throw.
		List itemList = new ArrayList<GameEntry>(size);
		
		for (int idx = 0; idx < size; idx++) {
			itemList.add(GameEntry.empty());
		}
		
		return itemList;
	}
	
	/**
	 * Only statuses 0 and 2 produce a label. Status 0 shows followed (disabled) or follow
	 * (enabled) when isAllowFollow is 1, otherwise will-open (disabled); status 2 shows open
	 * (enabled). Any other status leaves the button untouched and returns false; true means a
	 * label was written.
	 */
	public static boolean updateFollowButton(int status, int isAllowFollow, boolean isFollowed,
			DownloadViewHolder viewHolder, Resources res) {
		String label = null;

		switch (status) {
		case 0:
			// 即将开启
			if (isAllowFollow == 1) {
				if (isFollowed) {
					label = res.getString(R.string.followed);
					viewHolder.primaryButton.setEnabled(false);
				} else {
					label = res.getString(R.string.follow);
					viewHolder.primaryButton.setEnabled(true);
				}
			} else {
				label = res.getString(R.string.will_open);
				viewHolder.primaryButton.setEnabled(false);
			}
			break;
		case 2:
			label = res.getString(R.string.open);
			viewHolder.primaryButton.setEnabled(true);
			break;
		default:
			break;
		}

		if (!TextUtils.isEmpty(label)) {
			viewHolder.primaryButton.setText(label);
			return true;
		}
		
		return false;
	}

	/**
	 * Positive dist maps to the up icon, zero to the tie icon and negative to the down icon.
	 */
	public static int getRankIcon(int dist) {
		int res = R.drawable.icon_goup;
		if (dist == 0) {
			res = R.drawable.icon_tie;
		} else if (dist < 0) {
			res = R.drawable.icon_godown;
		}
		return res;
	}
	
	/**
	 * 格式化开始活动时间；已开始则返回 outPlaceTime，未指定输出格式则返回原时间，出错返回空串
	 */
	public static String formatBeginTime(String beginTime,String currentTime,String outPlaceTime,String outputTime) {
		// Returned unchanged when outputTime is empty and the event has not started.
		String simpleFormatTime = beginTime;
		try {
			//格式化开始测试时间
			SimpleDateFormat dstInputFormatTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Parsing first sends a malformed beginTime into the catch, which returns an empty
			// string before any comparison is made.
			Date date = dstInputFormatTo.parse(beginTime);
			
			//当前时间大于开始时间，就说明已经开始了
			if (compareTime(beginTime, currentTime) < 0) {
				// Reached when compareTime is negative: beginTime is earlier than currentTime, or
				// currentTime could not be parsed, since compareTime returns -1 then as well. An
				// empty currentTime is compared against the device clock.
				return outPlaceTime;
			}
			if(!TextUtils.isEmpty(outputTime)){
				SimpleDateFormat dstFormat = new SimpleDateFormat(outputTime);
				simpleFormatTime = dstFormat.format(date);
			}
		} catch (Exception e) {
			Logger.error(e);
			simpleFormatTime = "";
		}
		return simpleFormatTime;
	}
	
	/**
	 * 比较开始时间与当前时间（presentTimeString 为空时取系统时间）
	 * 
	 * @return -1 转化异常
	 */
	public static int compareTime(String dataString, String presentTimeString) {
		try {
			SimpleDateFormat dstInputFormatTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = dstInputFormatTo.parse(dataString);
			// An empty presentTimeString falls back to the device's current time.
			Date presentTime = TextUtils.isEmpty(presentTimeString) ? new Date() : dstInputFormatTo.parse(presentTimeString);
			// Date.compareTo gives -1, 0 or 1; because a parse failure also returns -1, callers
			// cannot tell an earlier date from an unreadable one.
			return date.compareTo(presentTime);
		} catch (Exception e) {
			Logger.warn(e);
		}
		return -1;
	}
	
	/**
	 * Builds "<time> <info>" for an event, taking info from the title or the type according to
	 * isTypeTitle. Without beginTime, time is the endTimeResourceID string; otherwise
	 * formatBeginTime treats endString as the current time and returns the beginTimeStringID text
	 * once the event has started. With empty info the plain time string is returned; a null item
	 * gives an empty string.
	 */
	public static CharSequence buildEventTitle(boolean isTypeTitle,Event item,int beginTimeStringID,int endTimeResourceID,String endString,Resources resourceVar,String outputString) {
		
		CharSequence charSequence = "";
		
		if (item == null) {
			return charSequence;
		}
			
		//用于显示活动关键信息，可能是title或type
		String showInfoString = "";
		//开始时间
		String compareTime = "";
		
		if (isTypeTitle) {
			if (TextUtils.isEmpty(item.title)) {
				showInfoString = "";
			} else{
				showInfoString=item.title;
			}
		} else {
			if (TextUtils.isEmpty(item.type)) {
				showInfoString = "";
			} else{
				showInfoString =item.type;
			}
		}
		
		if (TextUtils.isEmpty(item.beginTime)) {
			compareTime = resourceVar.getString(endTimeResourceID);
			charSequence = compareTime;
		}else {
			
			compareTime = formatBeginTime(item.beginTime,endString,resourceVar.getString(beginTimeStringID),outputString);
			charSequence = compareTime;
		}
		if (!TextUtils.isEmpty(showInfoString)) {
			//拼凑title
			String activityTitle = compareTime+" "+showInfoString;
			//获取type的起点
			int rangePoint = compareTime.length()+1;
			//终点
			int endRange = activityTitle.length();
			
			// The span starts after the time text and its separating space: a 5-character time and
			// info "公测" give a 8-character title coloured from index 6 to 8. EXCLUSIVE_INCLUSIVE
			// gives text later appended at the end the same colour.
			SpannableStringBuilder ssb = new SpannableStringBuilder(activityTitle);
			
			//将type类型字体设置为特殊的颜色
			ssb.setSpan(new ForegroundColorSpan(resourceVar.getColor(R.color.main_page_open_test_special_text_color)), rangePoint, endRange, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			charSequence=ssb;
		}
		return charSequence;
	}
	
}
