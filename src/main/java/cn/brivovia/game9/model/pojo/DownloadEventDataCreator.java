/*
 * Rebuilds DownloadEventData from a Parcel, restoring the nested DownloadRecord first and then the
 * byte counts and speed. newArray allocates a typed array.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadEventDataCreator implements Parcelable.Creator {
    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    public Object createFromParcel(Parcel source) {
        return readDownloadEventData(source);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    public Object[] newArray(int size) {
        return newDownloadEventDataArray(size);
    }

    public DownloadEventData readDownloadEventData(Parcel in) {
		DownloadEventData data = new DownloadEventData();
		
		// The nested record is read first, using this class's loader so the parcel can instantiate
		// it. The cast assumes the writer put a DownloadRecord or null in this slot.
		data.downloadRecord = (DownloadRecord) in.readParcelable(DownloadEventData.class.getClassLoader());
		// Two longs (downloaded bytes, then file length) and an int speed follow, in the order the
		// writer must have used.
		data.downloadedBytes = in.readLong();
		data.fileLength = in.readLong();
		data.speed = in.readInt();
		
		return data;
    }    

    public DownloadEventData[] newDownloadEventDataArray(int size) {
        return new DownloadEventData[size];
    }
}
