package cn.brivovia.game9.biz.share;

public class ShareItem {
	public String title;
	public int iconRes;

	/** 渠道标识，如 wechat_timeline, sina, sms, qq, qzone 等 */
	public String url;
	/**
	 * buildShareItems sets every item to GAME.
	 */
	public ShareType type = ShareType.SCREEN_SHOT;
}
