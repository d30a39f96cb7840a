/*
 * Holds a level name and an article number, parsed from JSON and carried across a Parcel;
 * GameStrategy keeps a list of these.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GameLevel implements Parcelable {
    public static final Parcelable.Creator CREATOR = new GameLevelCreator();
    public String name;
    public int article;

    public static GameLevel parse(JSONObject jsonObject) {
        GameLevel gameLevel = new GameLevel();
        // Missing keys give "" for name and 0 for article.
        gameLevel.name = jsonObject.optString("name");
        gameLevel.article = jsonObject.optInt("article");
        return gameLevel;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the string and then the int; the parcel constructor reads them back in that order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.article);
    }

    public GameLevel() {
    }

    GameLevel(Parcel in) {
        this.name = in.readString();
        this.article = in.readInt();
    }
}
