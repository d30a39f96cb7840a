/*
 * Parcelable holder for the awaited-games list and its ranking time. The list is written first and
 * the string second, and both are read back in that same order.
 */
package cn.brivovia.game9.model.parcel.home;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.model.parcel.game.base.Game;

import java.util.ArrayList;

/**
 * The most awaited new games, with the server time they were ranked at.
 */
public class NewGameExpect implements Parcelable {

    public ArrayList games;
    /**
     * Kept as the server's text; nothing in this class parses it into a time.
     */
    public String currTime;

    public NewGameExpect() {
    }

    NewGameExpect(Parcel in) {
        games = in.readArrayList(Game.class.getClassLoader());
        // This read must follow the list read, mirroring writeToParcel. Swapping the two reads
        // would misread the parcel.
        currTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(games);
        dest.writeString(currTime);
    }

    public static final Parcelable.Creator<NewGameExpect> CREATOR = new Parcelable.Creator<NewGameExpect>() {
        public NewGameExpect createFromParcel(Parcel in) {
            return new NewGameExpect(in);
        }

        public NewGameExpect[] newArray(int size) {
            return new NewGameExpect[size];
        }
    };
}
