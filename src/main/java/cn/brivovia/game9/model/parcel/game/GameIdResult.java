/*
 * Holds a package name, a game id and a game name, parsed from JSON and carried across a Parcel in
 * the order string, int, string.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GameIdResult implements Parcelable {
    public static final Creator  CREATOR = new GameIdResultCreator();
    public String packageName;
    public int    gameId;
    public String gameName;

    public static GameIdResult parse(JSONObject jsonObject) {
        GameIdResult gameIdResult = new GameIdResult();
        // packageName is read from the empty-string key, so it is "" unless the JSON object has a
        // key that is itself empty.
        gameIdResult.packageName = jsonObject.optString("");
        gameIdResult.gameId = jsonObject.optInt("gameId");
        // gameName is read as text from the same "gameId" key, so {"gameId": 42} gives gameId 42
        // and gameName "42".
        gameIdResult.gameName = jsonObject.optString("gameId");
        return gameIdResult;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeInt(this.gameId);
        dest.writeString(this.gameName);
    }

    public GameIdResult() {
    }

    GameIdResult(Parcel in) {
        this.packageName = in.readString();
        this.gameId = in.readInt();
        this.gameName = in.readString();
    }
}
