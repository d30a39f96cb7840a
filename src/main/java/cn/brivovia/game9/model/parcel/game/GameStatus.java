/*
 * Holds a game's status flags and modification time, parsed from JSON and carried across a Parcel.
 * parse, writeToParcel and the parcel constructor all handle the fields in one order: gameId,
 * hasForum, hasStrategy, modifyTime, offFlag, hasKa, hasIncrKa. This order differs from the order
 * the fields are declared in.
 */
package cn.brivovia.game9.model.parcel.game;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GameStatus implements Parcelable {
    public static final Parcelable.Creator CREATOR = new GameStatusCreator();
    public int gameId;
    public int hasForum;
    public int hasIncrKa;
    public int hasKa;
    public int hasStrategy;
    public String modifyTime;
    public int offFlag;

    public int describeContents() {
        return 0;
    }

    public static GameStatus parse(JSONObject obj) {
        GameStatus gameStatus = new GameStatus();
        // Absent keys leave every int field at 0 and modifyTime as an empty string.
        gameStatus.gameId = obj.optInt("gameId");
        gameStatus.hasForum = obj.optInt("hasForum");
        gameStatus.hasStrategy = obj.optInt("hasStrategy");
        gameStatus.modifyTime = obj.optString("modifyTime");
        gameStatus.offFlag = obj.optInt("offFlag");
        gameStatus.hasKa = obj.optInt("hasKa");
        gameStatus.hasIncrKa = obj.optInt("hasIncrKa");
        return gameStatus;
    }

    /**
     * The parcel order must stay identical to the reads in the constructor below; swapping two int
     * writes would silently exchange their values on the receiving side.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gameId);
        dest.writeInt(this.hasForum);
        dest.writeInt(this.hasStrategy);
        dest.writeString(this.modifyTime);
        dest.writeInt(this.offFlag);
        dest.writeInt(this.hasKa);
        dest.writeInt(this.hasIncrKa);
    }

    public GameStatus() {
    }

    GameStatus(Parcel in) {
        this.gameId = in.readInt();
        this.hasForum = in.readInt();
        this.hasStrategy = in.readInt();
        this.modifyTime = in.readString();
        this.offFlag = in.readInt();
        this.hasKa = in.readInt();
        this.hasIncrKa = in.readInt();
    }
}
