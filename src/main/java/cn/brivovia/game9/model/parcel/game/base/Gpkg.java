/*
 * Describes a game's app package and its optional data packages, filled by parse from the flat
 * JSON layout or by Game.parseGameInfoJSONObject from the "pkg" layout, and copied through a
 * Parcel. Game uses packageName, orgVersionCode, downUrl, fileSize and dpkgs for its getters and
 * size total. overrideChId is set only by Game.parseGameInfoJSONObject.
 */
package cn.brivovia.game9.model.parcel.game.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gpkg implements Parcelable {
	
	public boolean isDefaultCh;
	public String packageName;

	/** 客户端传递 */
	public String overrideChId;
	
	/**
	 * Raw list whose elements are Dpkg in every parser here; it is null after parsing when no data
	 * packages are given, but non-null after reading from a Parcel.
	 */
	@SuppressWarnings("rawtypes")
	public List dpkgs;
	public int chId;
	public int versionCode;
	/**
	 * versionCode and orgVersionCode come from separate keys in parse; Game.getVersionCode returns
	 * orgVersionCode.
	 */
	public int orgVersionCode;
	public long fileSize;

	public int id;
	public String description;
	public String targetVer;
	public String lowVer;
	public String highVer;
	public String versionName;
	public String downUrl;
	
	public String demoPackage;
	public int orientation;
	public long demoSize;
	
	public boolean isOld;

	public static Gpkg parse(JSONObject json) {
		if (json == null)
			return null;

		Gpkg gpkg = new Gpkg();
		gpkg.isDefaultCh = json.optBoolean("isDefaultCh");
		gpkg.packageName = json.optString("packageName");
		gpkg.chId = json.optInt("chId");
		gpkg.versionCode = json.optInt("versionCode");
		gpkg.orgVersionCode = json.optInt("orgVersionCode");
		gpkg.fileSize = json.optLong("fileSize");
		gpkg.id = json.optInt("id");
		gpkg.description = json.optString("description");
		gpkg.targetVer = json.optString("targetVer");
		gpkg.lowVer = json.optString("lowVer");
		gpkg.highVer = json.optString("highVer");
		gpkg.versionName = json.optString("versionName");
		gpkg.downUrl = json.optString("downUrl");

		// Only a non-empty array creates the list, and entries that are not objects are skipped,
		// so dpkgs may hold fewer items than the array.
		JSONArray arr = json.optJSONArray("dataPkgsField");
		if (null != arr && arr.length() > 0) {
			int len = arr.length();
			gpkg.dpkgs = new ArrayList<Dpkg>(len);
			for (int i = 0; i < len; i++) {
				Dpkg dpkg = Dpkg.parse(arr.optJSONObject(i));
				if (null != dpkg) {
					gpkg.dpkgs.add(dpkg);
				}
			}
		}
		
		gpkg.demoPackage = json.optString("demoPackage");
		gpkg.orientation = json.optInt("orientation");
		gpkg.demoSize = json.optLong("demoSize");
		gpkg.isOld = json.optBoolean("isOld");
		
		return gpkg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcel order differs from the field declarations, with dpkgs and overrideChId placed
	 * after downUrl; the Parcel constructor must follow this order, not the declarations.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isDefaultCh ? 1 : 0));
		dest.writeString(packageName);
		dest.writeInt(chId);
		dest.writeInt(versionCode);
		dest.writeInt(orgVersionCode);
		dest.writeLong(fileSize);
		dest.writeInt(id);
		dest.writeString(description);
		dest.writeString(targetVer);
		dest.writeString(lowVer);
		dest.writeString(highVer);
		dest.writeString(versionName);
		dest.writeString(downUrl);
		// Each Dpkg is written through its own writeToParcel.
		dest.writeTypedList(dpkgs);
		dest.writeString(overrideChId);
		dest.writeString(demoPackage);
		dest.writeInt(orientation);
		dest.writeLong(demoSize);
		dest.writeByte((byte) (isOld ? 1 : 0));
	}
	
	@SuppressWarnings("unchecked")
	Gpkg(Parcel in) {
		isDefaultCh = in.readByte() == 0 ? false : true;
		packageName = in.readString();
		chId = in.readInt();
		versionCode = in.readInt();
		orgVersionCode = in.readInt();
		fileSize = in.readLong();
		id = in.readInt();
		description = in.readString();
		targetVer = in.readString();
		lowVer = in.readString();
		highVer = in.readString();
		versionName = in.readString();
		downUrl = in.readString();
		// A fresh list is filled by readTypedList with Dpkg.CREATOR, so dpkgs is never null after
		// reading from a Parcel.
		dpkgs = new ArrayList<Dpkg>();
		in.readTypedList(dpkgs, Dpkg.CREATOR);
		overrideChId = in.readString();
		demoPackage = in.readString();
		orientation = in.readInt();
		demoSize = in.readLong();
		isOld = in.readByte() == 0 ? false : true;
	}
	
	public Gpkg() {
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Gpkg createFromParcel(Parcel in) {
			return new Gpkg(in);
		}

		public Gpkg[] newArray(int size) {
			return new Gpkg[size];
		}
	};

}
