package cn.brivovia.game9.model.pojo;

public class GameNotifyInfo extends GameRecord {

	public int pushType;
	public String content;
	public int status2;

	public int validStart;
	public long validEnd;

	public long showEnd;

	public int readState = -1;

	public int gameType;

	public long createTime2;

	public int notificationsType;
	public String targetLocation;
	public String text;
	public String statType;
	public int ucId;

	public GameNotifyInfo() {
	}

	/**
	 * Arguments are stored in inherited GameRecord fields: url in versionName, status in
	 * versionCode, validStart/validEnd in createTime/updateTime, getGiftTime in createTime2. The
	 * own validStart/validEnd fields stay untouched. A pushed notice is shown with its type, url
	 * and summary (id, url, packageName).
	 */
	public GameNotifyInfo(int gameType, int id, String title,
			String packageName, long getGiftTime, String url, int status,
			long validStart, long validEnd, String iconUrl, String iconPath) {
		this.id = id;
		this.gameType = gameType;
		this.title = title;
		this.packageName = packageName;
		this.createTime2 = getGiftTime;
		this.versionName = url;
		this.versionCode = status;
		this.createTime = validStart;
		this.updateTime = validEnd;
		this.iconUrl = iconUrl;
		this.iconPath = iconPath;
		this.notificationsType = id;
		this.targetLocation = url;
		this.text = packageName;
	}

}
