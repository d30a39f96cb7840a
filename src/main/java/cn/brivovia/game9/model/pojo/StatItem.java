/*
 * Stat list entry that extends SortableDatedItem, so lists of these sort newest first by dateTime.
 * The first constructor sets itemId and dateTime, and the second leaves itemId at -1 and dateTime
 * null. Both set source to 0, and statInfo is attached separately through its setter.
 */
package cn.brivovia.game9.model.pojo;

import cn.brivovia.game9.biz.stat.StatInfo;

public class StatItem extends SortableDatedItem {
    public int itemId = -1;
    public String title;
    public String iconUrl;
    public String packageName;
    public String url;
    public String summary;
    public int source;
    private StatInfo statInfo;

    public StatItem(int id, String appName, String appIconUrl, String packageName,
                    String statsUrl, String summary, String datetime) {
        this.itemId = id;
        this.title = appName;
        this.iconUrl = appIconUrl;
        this.packageName = packageName;
        this.url = statsUrl;
        this.summary = summary;
        this.dateTime = datetime;
        this.source = 0;
    }

    public StatItem(String appName, String appIconUrl, String packageName,
                    String statsUrl, String summary) {
        this.title = appName;
        this.iconUrl = appIconUrl;
        this.packageName = packageName;
        this.url = statsUrl;
        this.summary = summary;
        this.source = 0;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The cast narrows the shallow copy, so the copy shares the same statInfo object.
        return (StatItem)super.clone();
    }

    public StatInfo getStatInfo() {
        return statInfo;
    }

    public void setStatInfo(StatInfo statInfo) {
        this.statInfo = statInfo;
    }

}
