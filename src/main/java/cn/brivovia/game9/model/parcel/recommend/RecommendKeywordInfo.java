/*
 * Describes one recommended search keyword: a game id and name, display text, two ad numbers and a
 * flag for searching at once. parse fills it from JSON, and the Parcel constructor and
 * writeToParcel copy the six fields in one fixed order. The three-argument constructor sets only
 * the id, name and text.
 */
package cn.brivovia.game9.model.parcel.recommend;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RecommendKeywordInfo implements Parcelable{

    /** 游戏id */
    public int gameId;
    
    /** 游戏名称 */
    public String gameName;
    
    /** 显示游戏推荐时的文案*/
    public String adWord;

    /** 编号 */
    public  int admId;
    public  int adpId;

    /** 是否输入后直接进行搜索 */
    public boolean searchImmediately = false;

    /**
     * There is no null check, so data must be non-null. Missing keys give 0, an empty string or
     * false, and searchImmediately is true only when the JSON value is exactly 1, so 2 gives
     * false.
     */
    public static RecommendKeywordInfo parse(JSONObject data){
        RecommendKeywordInfo recommendKeyword = new RecommendKeywordInfo();
        recommendKeyword.gameId = data.optInt("gameId");
        recommendKeyword.gameName = data.optString("gameName");
        recommendKeyword.adWord = data.optString("adWord");

        recommendKeyword.admId = data.optInt("admId");
        recommendKeyword.adpId = data.optInt("adpId");
        recommendKeyword.searchImmediately = data.optInt("searchImmediately") == 1;
        return recommendKeyword;
    }

    public static final Parcelable.Creator CREATOR = new RecommendKeywordInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public RecommendKeywordInfo() {};

    RecommendKeywordInfo(Parcel in) {
        gameId = in.readInt();
        gameName = in.readString();
        adWord = in.readString();
        admId = in.readInt();
        adpId = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        searchImmediately = (in.readInt() == 1);
    }

    public RecommendKeywordInfo(int id, String name, String word) {
        gameId = id;
        gameName = name;
        adWord = word;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(gameId);
        out.writeString(gameName);
        out.writeString(adWord);
        out.writeInt(admId);
        out.writeInt(adpId);
        out.writeInt(searchImmediately ? 1 : 0);
    }
}
