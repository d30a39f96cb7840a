/*
 * Plain record of a gift package tied to a game and an account id (ucId), holding its title,
 * summary, icon locations, an expiry flag and the time it was received, with a debug toString.
 */
package cn.brivovia.game9.model.pojo;

public class BookGiftInfo {

	public int id;
	
	public int ucId;
	
	public int sortOrder;
	
	public String remark;
	
	public long giftId;

	public int gameId;

	public String packageName;

	public String title;

	public String summary;

	/**
	 * 礼包icon下载路径（该路径远端服务器）
	 */
	public String iconUrl;
	
	public String iconDestPath;

	/**
	 * 礼包是否过期
	 */
	public int expired = 1;

	/***
	 * 领取礼包时间
	 */
	public long getGiftTime;
	
	public long timestamp;
	
	/**
	 * Leaves expired at 1 and every other field at its Java default (0 or null).
	 */
	public BookGiftInfo() {
		super();
	}

	/**
	 * Sets the ten listed fields. ucId, sortOrder, remark and timestamp are not parameters, so
	 * they stay 0 or null until assigned.
	 */
	public BookGiftInfo(final int id, final long giftId, final int gameId, final String packageName,
			final String title, final String summary, final String iconUrl,
			final String iconDestPath, final int expired, final long getGiftTime) {
		
		super();
		
		this.id = id;
		this.giftId = giftId;
		this.gameId = gameId;
		this.packageName = packageName;
		this.title = title;
		this.summary = summary;
		this.iconUrl = iconUrl;
		this.iconDestPath = iconDestPath;
		this.expired = expired;
		this.getGiftTime = getGiftTime;
	}
	
	/**
	 * Builds a one-line debug text in which id appears under the label _id; sortOrder and remark
	 * are left out.
	 */
	public String toString() {
		return "BookGiftInfo [_id=" + id + ", giftId=" + giftId + ", gameId=" + gameId + ", packageName=" + packageName
				+ ", title=" + title + ", summary=" + summary + ", iconUrl=" + iconUrl + ", iconDestPath="
				+ iconDestPath + ", expired=" + expired + ", getGiftTime=" + getGiftTime
				+ ",ucId=" + ucId + ",timestamp=" + timestamp +"]";
	}
	
}
