/*
 * Rebuilds Packet objects from a Parcel by assigning their public fields directly, and allocates
 * typed Packet arrays for newArray.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class PacketCreator implements Parcelable.Creator {
	/* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */
	public Object createFromParcel(Parcel source) {
		return readPacket(source);
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */
	public Object[] newArray(int size) {
		return newPacketArray(size);
	}

	/**
	 * Reads apkpkgId and gameId, five strings, then datapkgFileSize, mirroring
	 * Packet.writeToParcel. Any change to one side must be matched in the other.
	 */
	public Packet readPacket(Parcel in) {
		Packet packet = new Packet();
		packet.apkpkgId = in.readInt();
		packet.gameId = in.readInt();
		packet.apkpkgName = in.readString();
		packet.gameName = in.readString();
		packet.datapkgRootEntries = in.readString();
		packet.datapkgInstallPath = in.readString();
		packet.logoImagePath = in.readString();

		packet.datapkgFileSize = in.readLong();
		return packet;
	}

	public Packet[] newPacketArray(int size) {
		return new Packet[size];
	}
}
