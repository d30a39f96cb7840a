/*
 * Carries a game event's type, title and two begin-time strings, read from JSON by parse and
 * copied through a Parcel in write order. Game.getEventType returns type when the Adm label is
 * empty.
 */
package cn.brivovia.game9.model.parcel.game.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Event implements Parcelable {

	public String type;
	public String beginTime;
	public String dimBeginTime;
	public String title;

	/**
	 * Returns null for null input; absent keys become "" rather than null.
	 */
	public static Event parse(JSONObject json) {
		if (json == null)
			return null;
		Event obj = new Event();
		obj.type = json.optString("type");
		obj.beginTime = json.optString("beginTime");
		obj.dimBeginTime = json.optString("dimBeginTime");
		obj.title = json.optString("title");
		return obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(beginTime);
		dest.writeString(dimBeginTime);
		dest.writeString(title);
	}

	Event(Parcel in) {
		type = in.readString();
		beginTime = in.readString();
		dimBeginTime = in.readString();
		title = in.readString();
	}

	public Event() {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

}
