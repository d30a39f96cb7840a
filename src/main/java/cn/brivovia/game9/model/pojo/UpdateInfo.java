/*
 * Field-only record of a game file update: ids, file name and size, version code and state.
 */
package cn.brivovia.game9.model.pojo;

public class UpdateInfo {
	
	public int id;
	public int gameId;
	public String fileName;
	public long fileSize;
	public int versionCode;
	public int state;

}
