/*
 * Notification record that extends GameRecord with its own gift, alarm and validity fields, plus
 * static strings that name keys.
 */
package cn.brivovia.game9.model.pojo;

public class NetGameNotificationInfo extends GameRecord {

	public static String gameIdKey = "gameId";
	public static String msgKey = "msg";
	public static String titleKey = "title";
	public static String bodyKey = "body";
	public static String preGetTimeKey = "preGetTime";
	public static String stateKey = "state";
	
	public int dbId;
	public int gameId;
	public long targetId;
	public int alarmType;
	public long getGiftTime;
	public int priority;
	public String content, url, showStart, showEnd, typeId;
	public long validStart, validEnd;
	public int ucId;
	public String source;
	
	public NetGameNotificationInfo() {}

	@Override
	public String toString() {
		// Reports inherited GameRecord fields under notification labels: packageName as content,
		// versionName as url, versionCode as status, createTime and updateTime as validStart and
		// validEnd, and iconUrl and iconPath as showStart and showEnd. It does not use this
		// class's own fields with those names.
		return "NetGameNotificationInfo [_id=" + dbId + ", gameId=" + gameId
				+ ", targetId=" + targetId + ", alarmType=" + alarmType
				+ ", title=" + title + ", content=" + packageName
				+ ", getGiftTime=" + getGiftTime + ", url=" + versionName
				+ ", status=" + versionCode + ", validStart=" + createTime
				+ ", validEnd=" + updateTime + ", showStart=" + iconUrl
				+ ", showEnd=" + iconPath + "]";
	}
}
