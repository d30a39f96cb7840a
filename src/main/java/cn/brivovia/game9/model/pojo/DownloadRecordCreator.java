/*
 * Rebuilds DownloadRecord objects from a Parcel for Android's Parcelable machinery, with both
 * interface methods delegating to the typed helpers below. readDownloadRecord fills a fresh record
 * one field at a time. A Parcel carries no field names, so its read sequence must match the
 * sequence in which the record was written.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadRecordCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return readDownloadRecord(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newDownloadRecordArray(size);
    }

    /**
     * Each read consumes the next value in the Parcel. Adding, dropping or reordering a line here
     * shifts every later field unless the writing side changes the same way.
     */
    public DownloadRecord readDownloadRecord(Parcel input) {
        DownloadRecord object = new DownloadRecord();
        object.gameId = input.readInt();
        object.id = input.readInt();
        object.pkgName = input.readString();
        object.appName = input.readString();
        object.versionName = input.readString();
        object.versionCode = input.readInt();
        object.appUrl = input.readString();
        object.appDestPath = input.readString();
        object.appIconUrl = input.readString();
        object.appIconDestPath = input.readString();
        object.signature = input.readString();
        object.gameType = input.readInt();
        object.category = input.readString();
        object.downloadedBytes = input.readLong();
        object.fileLength = input.readLong();
        object.downloadState = input.readInt();
        object.errorState = input.readInt();
        object.timestamp = input.readLong();
        object.versionUpdateDesc = input.readString();
        // The flag travels as a byte: only 1 gives true, and any other value gives false.
        object.isInstalled = input.readByte() == 1;
        object.isInstalledDesc = input.readString();
        object.type = input.readInt();
        object.chId = input.readString();
        object.isDefaultCh = input.readInt();
        object.oldGameId = input.readInt();
        return object;
    }

    public DownloadRecord[] newDownloadRecordArray(int size) {
        return new DownloadRecord[size];
    }
}
