/*
 * Holds a game id and a forum board URL, parsed from JSON and carried across a Parcel.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GameForum implements Parcelable {
    public static final Parcelable.Creator CREATOR = new GameForumCreator();
    public int gameId;
    public String boardUrl;

    public static GameForum parse(JSONObject jsonObject) {
        GameForum gameForum = new GameForum();
        // Missing keys give 0 for gameId and an empty string for boardUrl.
        gameForum.gameId = jsonObject.optInt("gameId");
        gameForum.boardUrl = jsonObject.optString("boardUrl");
        return gameForum;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the int and then the string; the parcel constructor must read them in the same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gameId);
        dest.writeString(this.boardUrl);
    }

    public GameForum() {
    }

    GameForum(Parcel in) {
        this.gameId = in.readInt();
        this.boardUrl = in.readString();
    }
}
