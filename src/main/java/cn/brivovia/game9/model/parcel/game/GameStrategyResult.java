/*
 * Holds a game name, a group type and a list of GameStrategy entries, built from JSON by parse or
 * carried across a Parcel. parse delegates each array element to GameStrategy.parse, which in turn
 * parses that strategy's levels.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.brivovia.game9.module.log.Logger;

public class GameStrategyResult implements Parcelable {
    public static final Parcelable.Creator CREATOR = new GameStrategyResultCreator();
    public String gameName;
    public int groupType;
    public ArrayList strategy;

    public GameStrategyResult() {
        // -1 is only the default for a constructed or parceled object. parse overwrites it with
        // optInt, so a response without groupType gives 0.
        this.groupType = -1;
    }

    GameStrategyResult(Parcel in) {
        this.groupType = -1;
        this.gameName = in.readString();
        this.groupType = in.readInt();
        // The list is rebuilt with GameStrategy's class loader, matching the writeList call in
        // writeToParcel.
        this.strategy = in.readArrayList(GameStrategy.class.getClassLoader());
    }

    public static GameStrategyResult parse(JSONObject jsonObject) {
        GameStrategyResult gameStrategyResult = new GameStrategyResult();
        gameStrategyResult.gameName = jsonObject.optString("gameName");
        gameStrategyResult.groupType = jsonObject.optInt("groupType");
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("strategy");
            // A missing strategy array leaves the list null, while an empty array gives an empty
            // list. An element that is not an object stops the loop with a logged error, and the
            // strategies already added are kept.
            if (jsonArray != null) {
                int length = jsonArray.length();
                gameStrategyResult.strategy = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    gameStrategyResult.strategy.add(GameStrategy.parse(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return gameStrategyResult;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameName);
        dest.writeInt(this.groupType);
        dest.writeList(this.strategy);
    }
}
