/*
 * Parcelable holder for the hot games panel. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, so the two must change together.
 */
package cn.brivovia.game9.model.parcel.home;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.model.parcel.game.base.Game;

import java.util.ArrayList;

/**
 * The hot games panel: a banner of picture ads over a grid of games.
 */
public class HotGame implements Parcelable {

    public AdTextPic hotGamePics;
    public ArrayList games;

    public HotGame() {
    }

    HotGame(Parcel in) {
        hotGamePics = in.readParcelable(AdTextPic.class.getClassLoader());
        // Elements are read back with Game's class loader. A null list written by writeList comes
        // back as null, not as an empty list.
        games = in.readArrayList(Game.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(hotGamePics, flags);
        dest.writeList(games);
    }

    public static final Parcelable.Creator<HotGame> CREATOR = new Parcelable.Creator<HotGame>() {
        public HotGame createFromParcel(Parcel in) {
            return new HotGame(in);
        }

        public HotGame[] newArray(int size) {
            return new HotGame[size];
        }
    };
}
