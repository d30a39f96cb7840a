/*
 * Builds a pushed-notice record from JSON and moves it through a Parcel. parse, the Parcel
 * constructor and writeToParcel all handle the same ten fields in the same order, with ints and
 * longs mixed among the strings.
 */
package cn.brivovia.game9.model.parcel.other;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One pushed notice of the notice list: times are epoch ms, showStartTime/showEndTime the daily
 * "HH:mm:ss" window ("" for none).
 */
public class NotificationResult implements Parcelable {

    public int msgId;
    public int typeId;
    public String title;
    public String summary;
    public long displayTime;
    public String targetLocation;
    public long validStartTime;
    public long validEndTime;
    public String showStartTime;
    public String showEndTime;

    public NotificationResult() {
    }

    /**
     * json must be non-null. Missing numeric keys give 0 and missing strings give an empty string,
     * so a notice without validEndTime gets 0 there. optLong also accepts a number sent as a
     * string, reading "1500" as 1500. parse does not check that the valid window is ordered.
     */
    public static NotificationResult parse(JSONObject json) {
        NotificationResult result = new NotificationResult();
        result.msgId = json.optInt("msgId");
        result.typeId = json.optInt("typeId");
        result.title = json.optString("title");
        result.summary = json.optString("summary");
        // Here displayTime is a long in epoch ms, unlike FollowMessage, where displayTime is a
        // date string.
        result.displayTime = json.optLong("displayTime");
        result.targetLocation = json.optString("targetLocation");
        result.validStartTime = json.optLong("validStartTime");
        result.validEndTime = json.optLong("validEndTime");
        result.showStartTime = json.optString("showStartTime");
        result.showEndTime = json.optString("showEndTime");
        return result;
    }

    /**
     * The read order is int, int, string, string, long, string, long, long, string, string. Any
     * mismatch with writeToParcel shifts every later field.
     */
    NotificationResult(Parcel in) {
        msgId = in.readInt();
        typeId = in.readInt();
        title = in.readString();
        summary = in.readString();
        displayTime = in.readLong();
        targetLocation = in.readString();
        validStartTime = in.readLong();
        validEndTime = in.readLong();
        showStartTime = in.readString();
        showEndTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgId);
        dest.writeInt(typeId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeLong(displayTime);
        dest.writeString(targetLocation);
        dest.writeLong(validStartTime);
        dest.writeLong(validEndTime);
        dest.writeString(showStartTime);
        dest.writeString(showEndTime);
    }

    public static final Parcelable.Creator<NotificationResult> CREATOR = new Parcelable.Creator<NotificationResult>() {
        public NotificationResult createFromParcel(Parcel in) {
            return new NotificationResult(in);
        }

        public NotificationResult[] newArray(int size) {
            return new NotificationResult[size];
        }
    };
}
