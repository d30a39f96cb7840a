/*
 * Holds one strategy entry, made up of a type, an icon URL and a list of GameLevel objects, built
 * from JSON by parse or carried across a Parcel.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.brivovia.game9.module.log.Logger;

public class GameStrategy implements Parcelable {
    public static final Parcelable.Creator CREATOR = new GameStrategyCreator();
    public String type;
    public String iconUrl;
    /**
     * Raw list of GameLevel objects; it stays null when the JSON has no level array.
     */
    public ArrayList level;

    public GameStrategy() {
        this.type = "";
        this.iconUrl = "";
    }

    /**
     * The empty-string defaults are replaced at once by the parcel values, which come back null if
     * null was written.
     */
    GameStrategy(Parcel in) {
        this.type = "";
        this.iconUrl = "";
        this.type = in.readString();
        this.iconUrl = in.readString();
        this.level = in.readArrayList(GameLevel.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.iconUrl);
        // A null level list is written as null and comes back as null from readArrayList in the
        // constructor.
        dest.writeList(this.level);
    }

    public static GameStrategy parse(JSONObject jsonObject) {
        GameStrategy gameStrategy = new GameStrategy();
        gameStrategy.type = jsonObject.optString("type");
        gameStrategy.iconUrl = jsonObject.optString("iconUrl");
        try {
            // getJSONObject throws when an element is not an object. The catch logs it and keeps
            // the levels parsed so far, so [{...},{...},5] leaves two entries.
            JSONArray jsonArray = jsonObject.optJSONArray("level");
            if (jsonArray != null) {
                int length = jsonArray.length();
                gameStrategy.level = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    gameStrategy.level.add(GameLevel.parse(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return gameStrategy;
    }
}
