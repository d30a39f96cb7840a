/*
 * Holds a game's metadata, filled from the flat JSON layout by parse, field by field by
 * Game.parseGameInfoJSONObject, or from a Parcel. Game reads id, name, logourl, category, downtype
 * and svrUrl for its getters and its type decision.
 */
package cn.brivovia.game9.model.parcel.game.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Gbase implements Parcelable {
	
	/**
	 * Returns null for null input; missing strings become "" and missing booleans false.
	 */
	public static Gbase parse(JSONObject json) {
		if (json == null)
			return null;
		Gbase gbase = new Gbase();
		gbase.svrUrl = json.optString("svrUrl");
		// Defaults to -1 when absent, unlike the other ints, which default to 0; Game.getGameType
		// treats -1 with a non-empty svrUrl as an HTML game, and 0 or 1 with a download URL as a
		// downloadable client.
		gbase.downtype = json.optInt("downtype", -1);
		gbase.id = json.optInt("id");
		gbase.oldId = json.optInt("oldId");
		gbase.gifting = json.optInt("gifting");
		gbase.downstatMonth = json.optInt("downstatMonth");
		gbase.name = json.optString("name");
		gbase.avrgScore = json.optString("avrgScore");
		gbase.issimple = json.optBoolean("issimple");
		gbase.isFollowEnable = json.optBoolean("isFollowEnable");
		gbase.instruction = json.optString("instruction");
		gbase.operationStatus = json.optString("operationStatus");
		gbase.downstatWeek = json.optInt("downstatWeek");
		gbase.category = json.optString("category");
		gbase.logourl = json.optString("logourl");
		gbase.shortName = json.optString("shortName");
		gbase.hotValue = json.optString("hotValue");
		gbase.trend = json.optInt("trend");
		gbase.hasActiCode = json.optBoolean("hasActiCode");
		gbase.excellent = json.optInt("excellent");
		gbase.description = json.optString("description");
		return gbase;
	}
	
	public String svrUrl;
	public int downtype;
	public int id;
	public int oldId;
	public int gifting;
	public int downstatMonth;
	public String name;
	public String avrgScore;
	public boolean issimple;
	public boolean isFollowEnable;
	public String instruction;
	public String operationStatus;
	public int downstatWeek;
	public String category;
	public String logourl;
	public String shortName;
	public String hotValue;
	public int trend;
	public boolean hasActiCode;
	public int excellent;
	public String description;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of writes here defines the Parcel layout and must match the Parcel constructor
	 * line by line; each boolean goes out as one byte, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(svrUrl);
		dest.writeInt(downtype);
		dest.writeInt(id);
		dest.writeInt(oldId);
		dest.writeInt(gifting);
		dest.writeInt(downstatMonth);
		dest.writeString(name);
		dest.writeString(avrgScore);
		dest.writeByte((byte) (issimple ? 1 : 0));
		dest.writeByte((byte) (isFollowEnable ? 1 : 0));
		dest.writeString(instruction);
		dest.writeString(operationStatus);
		dest.writeInt(downstatWeek);
		dest.writeString(category);
		dest.writeString(logourl);
		dest.writeString(shortName);
		dest.writeString(hotValue);
		dest.writeInt(trend);
		dest.writeByte((byte) (hasActiCode ? 1 : 0));
		dest.writeInt(excellent);
		dest.writeString(description);
	}
	
	/**
	 * Any non-zero byte reads back as true. A read out of step with writeToParcel shifts every
	 * later field.
	 */
	Gbase(Parcel in) {
		svrUrl = in.readString();
		downtype = in.readInt();
		id = in.readInt();
		oldId = in.readInt();
		gifting = in.readInt();
		downstatMonth = in.readInt();
		name = in.readString();
		avrgScore = in.readString();
		issimple = in.readByte() == 0 ? false : true;
		isFollowEnable = in.readByte() == 0 ? false : true;
		instruction = in.readString();
		operationStatus = in.readString();
		downstatWeek = in.readInt();
		category = in.readString();
		logourl = in.readString();
		shortName = in.readString();
		hotValue = in.readString();
		trend = in.readInt();
		hasActiCode = in.readByte() == 0 ? false : true;
		excellent = in.readInt();
		description = in.readString();
	}
	
	/**
	 * Used by Game.parseGameInfoJSONObject, which leaves downtype at 0 and svrUrl null.
	 */
	public Gbase() {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Gbase createFromParcel(Parcel in) {
			return new Gbase(in);
		}

		public Gbase[] newArray(int size) {
			return new Gbase[size];
		}
	};
	
}
