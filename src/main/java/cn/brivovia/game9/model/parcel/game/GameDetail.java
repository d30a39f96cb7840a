/*
 * Gathers four parts of a game's detail from one JSON response: the game itself, its forum, its
 * status and its data URL. The object can also be carried across a Parcel. parse looks each part
 * up under a primary key and then a fallback key, unwraps its data envelope and hands the first
 * entry to that part's own parse method. A missing part leaves its field null. writeToParcel and
 * the parcel constructor move the four parts in the same fixed order, each through its own
 * Parcelable implementation.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.model.parcel.game.base.Game;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetail implements Parcelable {
    public static final Parcelable.Creator CREATOR = new GameDetailCreator();
    public Game game;
    public GameForum gameForum;
    public GameStatus gameStatus;
    public GameDataBase gameDataBase;

    public static GameDetail parse(JSONObject json) {
        GameDetail gd;
        GameDetail gameDetail = new GameDetail();
        // Each section is looked up first by its short name and then by its BUNDLE_KEY_ name, so
        // either input shape is accepted. If both keys are present, the short name wins.
        JSONObject detailObj = json.optJSONObject("Detail");
        if (detailObj == null) {
            detailObj = json.optJSONObject("BUNDLE_KEY_GAME_DETAIL");
        }
        if (detailObj != null) {
            // Detail keeps its entries directly in a data array, and only element 0 is parsed:
            // {"Detail":{"data":[g1,g2]}} sets game from g1 alone.
            JSONArray detailArr = detailObj.optJSONArray("data");
            if (detailArr != null && detailArr.length() > 0) {
                gameDetail.game = Game.parse(detailArr.optJSONObject(0));
            }
        }
        JSONObject forumObj = json.optJSONObject("Forum");
        if (forumObj == null) {
            forumObj = json.optJSONObject("BUNDLE_KEY_FORUM_URL");
        }
        if (forumObj != null) {
            // Forum and Status nest one level deeper than Detail: data is an object whose list
            // array supplies the first entry.
            JSONObject forumDataObj = forumObj.optJSONObject("data");
            if (forumDataObj != null) {
                JSONArray forumArr = forumDataObj.optJSONArray("list");
                if (forumArr != null && forumArr.length() > 0) {
                    gameDetail.gameForum = GameForum.parse(forumArr.optJSONObject(0));
                }
            }
        }
        JSONObject statusObj = json.optJSONObject("Status");
        if (statusObj == null) {
            statusObj = json.optJSONObject("BUNDLE_KEY_GAME_STATUS");
        }
        if (statusObj != null) {
            JSONObject statusDataObj = statusObj.optJSONObject("data");
            if (statusDataObj != null) {
                JSONArray statusArr = statusDataObj.optJSONArray("list");
                if (statusArr != null && statusArr.length() > 0) {
                    gameDetail.gameStatus = GameStatus.parse(statusArr.optJSONObject(0));
                }
            }
        }
        JSONObject databaseObj = json.optJSONObject("DataBase");
        if (databaseObj == null) {
            databaseObj = json.optJSONObject("BUNDLE_KEY_DATABASE_URL");
        }
        if (databaseObj != null) {
            // DataBase has no list; its data object is itself the record.
            JSONObject databaseDataObj = databaseObj.optJSONObject("data");
            if (databaseDataObj != null) {
                gameDetail.gameDataBase = GameDataBase.parse(databaseDataObj);
            }
        }
        gd = gameDetail;
        return gd;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null part is written as a null marker and read back as null, so a partly parsed detail
        // survives parceling. This write order must match the reads in the parcel constructor.
        dest.writeParcelable(this.game, 0);
        dest.writeParcelable(this.gameForum, 0);
        dest.writeParcelable(this.gameStatus, 0);
        dest.writeParcelable(this.gameDataBase, 0);
    }

    public GameDetail() {
    }

    GameDetail(Parcel in) {
        // Each part is read in the order it was written, using its own class's loader.
        this.game = (Game) in.readParcelable(Game.class.getClassLoader());
        this.gameForum = (GameForum) in.readParcelable(GameForum.class.getClassLoader());
        this.gameStatus = (GameStatus) in.readParcelable(GameStatus.class.getClassLoader());
        this.gameDataBase = (GameDataBase) in.readParcelable(GameDataBase.class.getClassLoader());
    }
}
