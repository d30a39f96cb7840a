/*
 * Describes a new game package, with its name, version, description, two file lengths, game id and
 * the raw JSON it came from. It crosses process boundaries as a Parcelable, with
 * NewGamePkgInfoCreator reading it back.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class NewGamePkgInfo implements Parcelable {
	public String pkgName;
	public String versionName;
	public String description;
	public long fileLength;
	public long fileLengthAll;
	public int gameId;
	public JSONObject newGameJson;

	public NewGamePkgInfo() {
		super();
	}

	/**
	 * Note the parameter order: fileLength and gameId come before the JSON, and fileLengthAll
	 * comes last.
	 */
	public NewGamePkgInfo(String pkgName,
			String versionName,
			String description,
			long fileLength,
			int gameId,
			JSONObject newgamejson,
			long fileLengthAll) {
		super();
		this.pkgName = pkgName;
		this.versionName = versionName;
		this.description = description;
		this.fileLength = fileLength;
		this.gameId = gameId;
		this.newGameJson = newgamejson;
		this.fileLengthAll = fileLengthAll;
	}
	public int describeContents() {
		return 0;
	}

	/**
	 * Order on the wire: three strings, fileLength, gameId, the JSON as text, then fileLengthAll.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.pkgName);
		out.writeString(this.versionName);
		out.writeString(this.description);
		out.writeLong(this.fileLength);
		out.writeInt(this.gameId);
		// A null newGameJson is written as an empty string, so the parcel never holds a null in
		// this slot.
		out.writeString(this.newGameJson==null?"":this.newGameJson.toString());
		out.writeLong(this.fileLengthAll);
	}

	public static final Parcelable.Creator CREATOR = new NewGamePkgInfoCreator();

}
