/*
 * Ranking entry with an order id, tag and name. It can be built from JSON, where missing keys give
 * 0 or "", and it round-trips through a Parcel via RankInfoCreator.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RankInfo implements Parcelable{

	public int orderId;
	public String tag;
	public String name;

	public RankInfo() {
	}

	public static RankInfo parse(JSONObject jo) {
		RankInfo rankInfo = new RankInfo();
		rankInfo.orderId = jo.optInt("orderId");
		rankInfo.tag = jo.optString("tag");
		rankInfo.name = jo.optString("name");
		return rankInfo;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(orderId);
		out.writeString(tag);
		out.writeString(name);
	}
	
	/**
	 * Reads orderId, tag and name in the same order writeToParcel writes them.
	 */
	RankInfo(Parcel in){
		orderId = in.readInt();
		tag = in.readString();
		name = in.readString();
	}

	public static final Parcelable.Creator CREATOR = new RankInfoCreator();

}
