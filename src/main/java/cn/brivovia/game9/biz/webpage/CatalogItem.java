/*
 * Plain data holder for one row of the discovery list, filled through setters and read back by
 * CategoryAdapter when it binds that row. Every string field starts null and state starts at -1,
 * so a reader sees null or -1 until the matching setter has run.
 */
package cn.brivovia.game9.biz.webpage;

public class CatalogItem {

	private String iconUrl = null;
	private String name = null;
	/**
	 * Kept as text but parsed with Integer.parseInt by CategoryAdapter: 0 hides the badge, 1 shows
	 * a count and 2 shows a dot, so it must hold a decimal integer before the row is shown.
	 */
	private String type = null;
	/**
	 * Also parsed as an integer when the row is bound; a null or non-numeric value throws
	 * NumberFormatException there.
	 */
	private String badgeCount = null;
	private String guideText = null;
	private String guideIconUrl = null;

	private String link = null;

	/**
	 * Rows with equal keys form one section, and the section header is shown only on the first of
	 * them; CategoryAdapter calls hashCode on it, so it must be non-null.
	 */
	private String sectionKey = null;

	private String summary = null;
	private String description = null;
	private String extraInfo = null;
	private String deepLink = null;

	private int state = -1;

	private String extraData = null;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(String badgeCount) {
		this.badgeCount = badgeCount;
	}

	public String getGuideText() {
		return guideText;
	}

	public void setGuideText(String guideText) {
		this.guideText = guideText;
	}

	public String getGuideIconUrl() {
		return guideIconUrl;
	}

	public void setGuideIconUrl(String guideIconUrl) {
		this.guideIconUrl = guideIconUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSectionKey() {
		return sectionKey;
	}

	public void setSectionKey(String sectionKey) {
		this.sectionKey = sectionKey;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setDeepLink(String deepLink) {
		this.deepLink = deepLink;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

}
