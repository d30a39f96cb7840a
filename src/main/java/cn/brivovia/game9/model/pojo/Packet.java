/*
 * Describes a game's APK and data package: ids, names, the data package's root entries and install
 * path, a logo path and its size. It is built from JSON or the constructor and sent through a
 * Parcel, with PacketCreator reading it back.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Packet implements Parcelable {

	public int apkpkgId;
	public int gameId;
	public String apkpkgName;
	public String gameName;
	public String datapkgRootEntries;
	public String datapkgInstallPath;
	public String logoImagePath;

	public long datapkgFileSize;

	public Packet() {
		super();
	}

	/**
	 * Every missing string key becomes "" and every missing int 0, since the opt methods return
	 * defaults rather than throwing.
	 */
	public static Packet parse(JSONObject jo) {
		Packet packet = new Packet();
		packet.apkpkgId = jo.optInt("apkpkgId");
		packet.gameId = jo.optInt("gameId");
		packet.apkpkgName = jo.optString("apkpkgName");
		packet.gameName = jo.optString("gameName");
		packet.datapkgRootEntries = jo.optString("datapkgRootEntries");
		packet.datapkgInstallPath = jo.optString("datapkgInstallPath");
		packet.logoImagePath = jo.optString("logoImagePath");
		// Read with optLong, so a missing or non-numeric value gives 0.
		packet.datapkgFileSize = jo.optLong("datapkgFileSize");
		return packet;
	}

	/**
	 * Argument order matches the field order written to the Parcel.
	 */
	public Packet(int apkpkgId, int gameId, String apkpkgName, String gameName, String datapkgRootEntries,
			String datapkgInstallPath, String logoImagePath, long datapkgFileSize) {
		super();
		this.apkpkgId = apkpkgId;
		this.gameId = gameId;
		this.apkpkgName = apkpkgName;
		this.gameName = gameName;
		this.datapkgRootEntries = datapkgRootEntries;
		this.datapkgInstallPath = datapkgInstallPath;
		this.logoImagePath = logoImagePath;
		this.datapkgFileSize = datapkgFileSize;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the wire format: two ints, five strings, then the long size.
	 * PacketCreator.readPacket reads the same sequence, so adding a field means changing both
	 * together.
	 */
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(apkpkgId);
		out.writeInt(gameId);
		out.writeString(apkpkgName);
		out.writeString(gameName);
		out.writeString(datapkgRootEntries);
		out.writeString(datapkgInstallPath);
		out.writeString(logoImagePath);

		out.writeLong(datapkgFileSize);
	}

	public static final Parcelable.Creator CREATOR = new PacketCreator();
}
