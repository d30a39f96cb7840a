/*
 * Dated list entry for a game, built on SortableDatedItem. The constructor stores id, title and
 * summary, fills the inherited dateTime and sets itemType to 1.
 */
package cn.brivovia.game9.model.pojo;

public class GameItem extends SortableDatedItem implements Comparable {

	public int gameId;

	public String title;

	public String summary;

	public int itemType;

	public GameItem(int gameId, String title, String summary, String dateTime) {
		super();
		this.gameId = gameId;
		this.title = title;
		this.summary = summary;
		this.dateTime = dateTime;
		itemType = 1;
	}

}
