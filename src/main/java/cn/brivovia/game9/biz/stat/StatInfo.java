/*
 * Parcelable holder of ten string stat fields. writeToParcel and the Parcel constructor must list
 * them in the same order, because a Parcel is read back by position. CREATOR is the
 * StatInfoCreator the platform uses to rebuild instances.
 */
package cn.brivovia.game9.biz.stat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stat fields a page or request carries along: action and a1..a3 of the stat line, extras
 * and the ad fields.
 */
public class StatInfo implements Parcelable {
    public static final Parcelable.Creator<StatInfo> CREATOR = new StatInfoCreator();

    public String action;
    public String a1;
    public String a2;
    public String a3;
    public String extra1;
    public String extra2;
    public String extra3;
    public String ada1;
    public String adPosId;
    public String admId;

    /**
     * Leaves every field null; writeString accepts null and readString returns it, so nulls
     * survive a round trip.
     */
    public StatInfo() {
    }

    public StatInfo(Parcel in) {
        action = in.readString();
        a1 = in.readString();
        a2 = in.readString();
        a3 = in.readString();
        extra1 = in.readString();
        extra2 = in.readString();
        extra3 = in.readString();
        ada1 = in.readString();
        adPosId = in.readString();
        admId = in.readString();
    }

    @Override
    public int describeContents() {
        // 0: none of the fields are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(a1);
        dest.writeString(a2);
        dest.writeString(a3);
        dest.writeString(extra1);
        dest.writeString(extra2);
        dest.writeString(extra3);
        dest.writeString(ada1);
        dest.writeString(adPosId);
        dest.writeString(admId);
    }
}
