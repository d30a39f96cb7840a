/*
 * Parses an ad slot number and a list of games from JSON and carries them through Android Parcels.
 * writeToParcel and the Parcel constructor must keep the same field order: adpId first, then the
 * typed game list.
 */
package cn.brivovia.game9.model.parcel.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.model.parcel.game.base.Game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐游戏/搜索推荐
 */
public class RecommendData implements Parcelable {

    public int adpId;//广告码
    /** 推荐游戏列表 */
    public List games;

    /**
     * Null input gives null. games stays null when "list" is missing or empty, and entries that
     * Game.parse rejects are dropped, so three items with one rejected leave two games.
     */
    public static RecommendData parse(JSONObject jsonObj) {
        if (jsonObj == null)
            return null;

        RecommendData data = new RecommendData();
        data.adpId = jsonObj.optInt("adpId");

        JSONArray array = jsonObj.optJSONArray("list");
        if (array != null && array.length() > 0) {
            data.games = new ArrayList();
            for (int i = 0, len = array.length(); i < len; i++) {
                Game game = Game.parse(array.optJSONObject(i));
                if (game != null)
                    data.games.add(game);
            }
        }
        return data;
    }

    public void clear() {
        if (games != null) {
            games.clear();
            games = null;
        }
        adpId = 0;
    }

    public static final Parcelable.Creator CREATOR = new RecommendDataCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public RecommendData(){};

    /**
     * games is always a fresh list here, even if it was null when written.
     */
    RecommendData(Parcel in) {
        adpId = in.readInt();
        games = new ArrayList();
        in.readTypedList(games,Game.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(adpId);
        out.writeTypedList(games);
    }
}
