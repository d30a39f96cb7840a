/*
 * Followed-game record that can be built from a server JSON object, from stored values or from a
 * Parcel, and written back to a Parcel. The JSON keys are public constants, and isFollow records
 * whether the game is followed.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InterestedGame implements Parcelable{

	public int _id;

	public int ucId;

	public int gameId;

	/**
	 * The string fields start as empty strings, so the no-arg constructor yields no null strings.
	 */
	public String packageName = "";
	public String gameName = "";
	public String summary = "";
	/**
	 * 游戏icon下载路径
	 */
	public String logourl = "";
	public String iconDestPath = "";

	public boolean isFollow = true;

	/**
	 * PKG_NAME is declared alongside PACKAGE_NAME, but parse takes the package name from
	 * PACKAGE_NAME.
	 */
	public static final String IS_FOLLOW = "isFollow";
	public static final String GAME_ID = "gameId";
	public static final String PKG_NAME = "pkgName";
	public static final String PACKAGE_NAME = "packageName";
	public static final String GAME_NAME = "gameName";
	public static final String ICON_URL = "logourl";
	public static final String FOLLOW_TYPE = "type";

	public static InterestedGame parse(JSONObject jo) {
		InterestedGame interestedGame = new InterestedGame();
		interestedGame.gameName = jo.optString(GAME_NAME);
		interestedGame.gameId = jo.optInt(GAME_ID);
		interestedGame.packageName = jo.optString(PACKAGE_NAME);
		interestedGame.logourl = jo.optString(ICON_URL);
		// Only a type of exactly 1 means followed. A missing key gives optInt's 0, so isFollow
		// becomes false, and a type of 2 is also false.
		if (jo.optInt(FOLLOW_TYPE) == 1) {
			interestedGame.isFollow = true;
		} else {
			interestedGame.isFollow = false;
		}
		return interestedGame;
	}

	public InterestedGame() {
		
	}
	
	/**
	 * title is stored as gameName and iconUrl as logourl; isFollow keeps its default of true.
	 */
	public InterestedGame(final int id, final int gameId, final String packageName,
			final String title, final String summary,
			final String iconUrl, final String iconDestPath,int ucId) {
		
		super();
		this._id = id;
		this.gameId = gameId;
		this.packageName = packageName;
		this.gameName = title;
		this.summary = summary;
		this.logourl = iconUrl;
		this.iconDestPath = iconDestPath;
		this.ucId = ucId;
	}

	/**
	 * Reads in the same order writeToParcel writes: two ints, five strings, the ucId int, then one
	 * follow byte.
	 */
	InterestedGame(Parcel in) {
		_id = in.readInt();
		gameId = in.readInt();
		packageName = in.readString();
		gameName = in.readString();
		summary = in.readString();
		logourl = in.readString();
		iconDestPath = in.readString();
		ucId = in.readInt();
		// Any nonzero byte counts as followed, matching the 1 or 0 written below.
		isFollow = in.readByte() == 0 ? false : true;
	}

	public static final Parcelable.Creator CREATOR = new InterestedGameCreator();

	public int describeContents() {
		return 0;
	}
	
	/**
	 * Labels gameName as title and logourl as iconUrl; isFollow is not shown.
	 */
	public String toString() {
		return "InterestedGame [_id=" + _id + ", ucId=" + ucId + ", gameId=" + gameId + ", packageName=" + packageName
				+ ", title=" + gameName + ", summary=" + summary + ", iconUrl=" + logourl
				+ ", iconDestPath=" + iconDestPath + "]";
	}

	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(_id);
		out.writeInt(gameId);
		out.writeString(packageName);
		out.writeString(gameName);
		out.writeString(summary);
		out.writeString(logourl);
		out.writeString(iconDestPath);
		out.writeInt(ucId);
		// The boolean travels as a single byte, 1 for followed and 0 otherwise.
		out.writeByte((byte) (isFollow ? 1 : 0));
	}

}
