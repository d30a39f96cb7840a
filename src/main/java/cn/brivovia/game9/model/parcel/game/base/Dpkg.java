/*
 * Describes one data package that goes with a game's app package: an id, a download address, an
 * install path and a size. Two parsers read these fields from two JSON shapes, and
 * Game.getGameFileSize adds each size to the total.
 */
package cn.brivovia.game9.model.parcel.game.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Dpkg implements Parcelable {

	public int id;
	public String downUrl;
	public String datapkgInstallPath;
	public long fileSize;

	public static Dpkg parse(JSONObject json) {
		if (json == null)
			return null;
		Dpkg dpkg = new Dpkg();
		dpkg.id = json.optInt("id");
		dpkg.downUrl = json.optString("downUrl");
		dpkg.datapkgInstallPath = json.optString("datapkgInstallPath");
		dpkg.fileSize = json.optLong("fileSize");
		return dpkg;
	}

	/**
	 * Reads the key names of the "pkg.data" array handled by Game.parseGameInfoJSONObject, whereas
	 * parse serves the "dataPkgsField" array read by Gpkg.parse.
	 */
	public static Dpkg parse2(JSONObject json) {
		if (json == null)
			return null;
		Dpkg dpkg = new Dpkg();
		dpkg.id = json.optInt("pkgId");
		dpkg.downUrl = json.optString("downloadUrl");
		dpkg.datapkgInstallPath = json.optString("extractPath");
		dpkg.fileSize = json.optLong("fileSize");
		return dpkg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(downUrl);
		dest.writeString(datapkgInstallPath);
		dest.writeLong(fileSize);
	}

	Dpkg(Parcel in) {
		id = in.readInt();
		downUrl = in.readString();
		datapkgInstallPath = in.readString();
		fileSize = in.readLong();
	}

	public Dpkg() {
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Dpkg createFromParcel(Parcel in) {
			return new Dpkg(in);
		}

		public Dpkg[] newArray(int size) {
			return new Dpkg[size];
		}
	};

}
