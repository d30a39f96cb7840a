/*
 * Holds the tag data a Game keeps under its adm field, filled from JSON by parse or from a Parcel,
 * with reads in the same order as writeToParcel's writes. Game reads adWord as its preferred event
 * label.
 */
package cn.brivovia.game9.model.parcel.game.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Adm implements Parcelable {

	public int adpId;
	public String imageUrl;
	public String adWord;
	public int gameId;
	public int admType;
	public int admId;
	public String gameName;
	public long modifyTime;
	public String url;
	public String p1;
	public int commentTotal;

	public Adm() {
	}

	/**
	 * Any field added must be read here at the same position it has in writeToParcel, or every
	 * later field shifts.
	 */
	Adm(Parcel in) {
		adpId = in.readInt();
		imageUrl = in.readString();
		adWord = in.readString();
		gameId = in.readInt();
		admType = in.readInt();
		admId = in.readInt();
		gameName = in.readString();
		modifyTime = in.readLong();
		url = in.readString();
		p1 = in.readString();
		commentTotal = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(adpId);
		dest.writeString(imageUrl);
		dest.writeString(adWord);
		dest.writeInt(gameId);
		dest.writeInt(admType);
		dest.writeInt(admId);
		dest.writeString(gameName);
		dest.writeLong(modifyTime);
		dest.writeString(url);
		dest.writeString(p1);
		dest.writeInt(commentTotal);
	}

	/**
	 * Returns null for null input. Missing strings become "", and gameId, admType, admId and
	 * commentTotal fall back to -1 instead of 0. adpId is not read here; it stays 0 until
	 * Game.setAdpId sets it.
	 */
	public static Adm parse(JSONObject json) {
		if (json == null)
			return null;
		Adm obj = new Adm();
		obj.imageUrl = json.optString("imageUrl");
		obj.adWord = json.optString("adWord");
		obj.gameId = json.optInt("gameId", -1);
		obj.admType = json.optInt("admType", -1);
		obj.admId = json.optInt("admId", -1);
		obj.gameName = json.optString("gameName");
		obj.modifyTime = json.optLong("modifyTime");
		obj.url = json.optString("url");
		obj.p1 = json.optString("p1");
		obj.commentTotal = json.optInt("commentTotal", -1);
		return obj;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Adm createFromParcel(Parcel in) {
			return new Adm(in);
		}

		public Adm[] newArray(int size) {
			return new Adm[size];
		}
	};

}
