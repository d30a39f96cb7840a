/*
 * Parses one followed-game message from JSON. It carries the message through a Parcel with the
 * same six fields in the same order both ways.
 */
package cn.brivovia.game9.model.parcel.other;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One message about a followed game (getFollowMsgList); displayTime is "yyyy-MM-dd HH:mm:ss" or
 * empty for "show now".
 */
public class FollowMessage implements Parcelable {

    public int gameId;
    public int typeId;
    public String title;
    public String summary;
    public String targetLocation;
    /**
     * Kept as text; no parsing into a time happens in this class.
     */
    public String displayTime;

    public FollowMessage() {
    }

    /**
     * The caller must pass a non-null object, because json is dereferenced directly. Absent keys
     * leave the ids at 0 and the strings empty. So a reply with no displayTime ends up in the
     * empty, show-now form.
     */
    public static FollowMessage parse(JSONObject json) {
        FollowMessage message = new FollowMessage();
        message.gameId = json.optInt("gameId");
        message.typeId = json.optInt("typeId");
        message.title = json.optString("title");
        message.summary = json.optString("summary");
        message.targetLocation = json.optString("targetLocation");
        message.displayTime = json.optString("displayTime");
        return message;
    }

    /**
     * Reads two ints, then four strings. Any change to the order in writeToParcel must be mirrored
     * here.
     */
    FollowMessage(Parcel in) {
        gameId = in.readInt();
        typeId = in.readInt();
        title = in.readString();
        summary = in.readString();
        targetLocation = in.readString();
        displayTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameId);
        dest.writeInt(typeId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(targetLocation);
        dest.writeString(displayTime);
    }

    public static final Parcelable.Creator<FollowMessage> CREATOR = new Parcelable.Creator<FollowMessage>() {
        public FollowMessage createFromParcel(Parcel in) {
            return new FollowMessage(in);
        }

        public FollowMessage[] newArray(int size) {
            return new FollowMessage[size];
        }
    };
}
