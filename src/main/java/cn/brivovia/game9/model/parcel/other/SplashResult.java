/*
 * Parses the splash reply into two URLs and a start/expire pair. It parcels them as two strings
 * followed by two longs.
 */
package cn.brivovia.game9.model.parcel.other;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The current splash screen (splashupdate.html): image and background URLs and the time window it
 * shows in (epoch ms).
 */
public class SplashResult implements Parcelable {

    /**
     * The field names match the JSON keys one-to-one.
     */
    public String img_url;
    public String background_url;
    public long start_time;
    public long expire_time;

    public SplashResult() {
    }

    /**
     * json must be non-null. Absent times become 0, so a reply with no expire_time yields
     * expire_time 0. parse does not compare start and expire; that is left to the caller.
     */
    public static SplashResult parse(JSONObject json) {
        SplashResult result = new SplashResult();
        result.img_url = json.optString("img_url");
        result.background_url = json.optString("background_url");
        result.start_time = json.optLong("start_time");
        result.expire_time = json.optLong("expire_time");
        return result;
    }

    /**
     * The strings come first, then the longs, exactly as writeToParcel writes them. Reordering one
     * side alone corrupts both times.
     */
    SplashResult(Parcel in) {
        img_url = in.readString();
        background_url = in.readString();
        start_time = in.readLong();
        expire_time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img_url);
        dest.writeString(background_url);
        dest.writeLong(start_time);
        dest.writeLong(expire_time);
    }

    public static final Parcelable.Creator<SplashResult> CREATOR = new Parcelable.Creator<SplashResult>() {
        public SplashResult createFromParcel(Parcel in) {
            return new SplashResult(in);
        }

        public SplashResult[] newArray(int size) {
            return new SplashResult[size];
        }
    };
}
