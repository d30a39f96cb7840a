/*
 * Rebuilds AdStatData objects from a Parcel for Android's Parcelable mechanism: createFromParcel
 * passes the parcel to readAdStatData, and newArray allocates a typed array.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class AdStatDataCreator implements Parcelable.Creator {
    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
     */
    public Object createFromParcel(Parcel source) {
        return readAdStatData(source);
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable.Creator#newArray(int)
     */
    public Object[] newArray(int size) {
        return newAdStatDataArray(size);
    }

    /**
     * Reads three ints, five strings and one long in a fixed order. The writing side must put the
     * fields in exactly this sequence, because a Parcel carries no field names and any mismatch
     * shifts every later read.
     */
    public AdStatData readAdStatData(Parcel in) {
		AdStatData data = new AdStatData();
		
		data.adPosId = in.readInt();
		data.admId = in.readInt();
		data.gameId = in.readInt();
		data.adWord = in.readString();		
		data.tag = in.readString();
		data.admType = in.readString();
		data.imageUrl = in.readString();
		data.targetUrl = in.readString();
		data.modifyTime = in.readLong();
		
		return data;
    }    

    public AdStatData[] newAdStatDataArray(int size) {
        return new AdStatData[size];
    }
}
