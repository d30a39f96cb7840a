/*
 * A plain in-memory copy of one favorites row, with no parsing or parceling of its own.
 */
package cn.brivovia.game9.model.pojo;

/**
 * A row of the favorites table.
 */
public class FavoriteGame {
	public int gameId;
	public String title;
	public String versionName;
	public int versionCode;
	public String url;
	public String appUrl;
	public String appIconUrl;
	public String appIconDestPath;
	public int fileLength;
	public int gameType;
	public String category;
	public String timestamp;

	/**
	 * The parameters follow the favorites table's column order, from game_id through timestamp, so
	 * a positional read can pass cursor columns straight through. timestamp stays text, as it is
	 * in the table.
	 */
	public FavoriteGame(int gameId, String title, String versionName, int versionCode, String url,
			String appUrl, String appIconUrl, String appIconDestPath, int fileLength, int gameType,
			String category, String timestamp) {
		this.gameId = gameId;
		this.title = title;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.url = url;
		this.appUrl = appUrl;
		this.appIconUrl = appIconUrl;
		this.appIconDestPath = appIconDestPath;
		this.fileLength = fileLength;
		this.gameType = gameType;
		this.category = category;
		this.timestamp = timestamp;
	}
}
