package cn.brivovia.game9.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Share Preference键名
 * @文件名称: PrefKeys.java
 */
public class PrefKeys {
	/**
	 * Public, static and mutable, so every caller shares one list and sees changes made by any
	 * other.
	 */
	public static List<String> specialPackages = new ArrayList<String>(Arrays.asList(
			"com.carrot.carrotfantasy",
			"com.yodo1.FW004.timetravel",
			"com.yodo1.FW018.timetravel",
			"com.yodo1tier1.YY001.timetravel",
			"com.ning.crazyActress"));
	
	 // Message统计信息保存
	static public String activityId = "prefs_key_activity_id";// 活动id
	/**
	 * Renaming a key leaves values already saved under the old one unread.
	 */
	static public String msgRequestStatTime = "prefs_key_msg_request_stat_time";// 统计时间

	static public String imeiSyncBookedListMsg = "prefs_key_imei_sync_booked_list_msg";// IMEI同步预约提醒消息
	
	//for promote splash
    static public String promoteSplashCode = "prefs_key_promote_splash_code"; //splash code
    static public String promoteSplashShowNum = "prefs_key_promote_splash_show_num"; // number of times shown
    static public String promoteSplashShowMode = "prefs_key_promote_splash_show_mode"; // show mode
    static public String promoteSplashPaceTimes = "prefs_key_promote_splash_pace_times"; // times pace
    static public String promoteSplashIsClick = "prefs_key_promote_splash_is_click"; // whether clicked
    static public String promoteSplashIsShowStartup = "prefs_key_promote_splash_is_show_startup"; // is or not show in startup
    static public String promoteSplashStartTime = "prefs_key_promote_splash_start_time"; // start time
    static public String promoteSplashEndTime = "prefs_key_promote_splash_end_time"; // end time
    /**
     * Each key value must stay distinct, or two settings overwrite each other.
     */
    static public String promoteSplashInfoList = "prefs_key_promote_splash_info_list"; // splash info list
}
