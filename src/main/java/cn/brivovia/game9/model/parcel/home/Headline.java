/*
 * Holds the picture ad position and the text ad position, either of which may be missing, and
 * reads the first picture ad or the text ad list from them. It travels as a Parcelable, writing
 * pics then words and reading them back in that order.
 */
package cn.brivovia.game9.model.parcel.home;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.model.parcel.game.base.Adm;

import java.util.ArrayList;
import java.util.List;

/**
 * The headlines panel: one picture ad and a few text ads.
 */
public class Headline implements Parcelable {

    public AdTextPic pics;
    public AdTextPic words;

    public Headline() {
    }

    /**
     * The first picture ad, or null when there is none.
     */
    public Adm getHeadlinesPicAdm() {
        return pics != null && pics.adms != null && pics.adms.size() > 0 ? (Adm) pics.adms.get(0) : null;
    }

    /**
     * The text ads; an empty list when there are none.
     */
    public List getHeadlinesWordAdms() {
        // Returns the stored list itself when there is one, so changes to it show in words; the
        // empty fallback is new on each call and is not kept.
        return words != null && words.adms != null ? words.adms : new ArrayList();
    }

    Headline(Parcel in) {
        // writeParcelable and readParcelable carry null, so a missing position is still null after
        // the trip.
        pics = in.readParcelable(AdTextPic.class.getClassLoader());
        words = in.readParcelable(AdTextPic.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(pics, flags);
        dest.writeParcelable(words, flags);
    }

    public static final Parcelable.Creator<Headline> CREATOR = new Parcelable.Creator<Headline>() {
        public Headline createFromParcel(Parcel in) {
            return new Headline(in);
        }

        public Headline[] newArray(int size) {
            return new Headline[size];
        }
    };
}
