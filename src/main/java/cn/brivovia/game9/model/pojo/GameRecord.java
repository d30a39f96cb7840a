/*
 * Field-only record of a game package: title, package name, version, status, remark, creation and
 * update times, and icon path and URL.
 */
package cn.brivovia.game9.model.pojo;

public class GameRecord {
	public int id;
	public String title;
	public String packageName;
	public int versionCode;
	public String versionName;
	public int status;
	public String remark;
	public long createTime;
	public long updateTime;
	public String iconPath;
	public String iconUrl;
}
