/*
 * Holds a single data URL that is read from a JSON object or carried across a Parcel.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GameDataBase implements Parcelable {
    public static final Parcelable.Creator CREATOR = new GameDataBaseCreator();
    public String dataUrl;

    public static GameDataBase parse(JSONObject obj) {
        GameDataBase gameDataBase = new GameDataBase();
        // optString returns an empty string when the key is absent, so dataUrl is never null after
        // parsing.
        gameDataBase.dataUrl = obj.optString("dataUrl");
        return gameDataBase;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dataUrl);
    }

    public GameDataBase() {
    }

    /**
     * Reads back the one string that writeToParcel wrote; GameDataBaseCreator calls this.
     */
    GameDataBase(Parcel in) {
        this.dataUrl = in.readString();
    }
}
