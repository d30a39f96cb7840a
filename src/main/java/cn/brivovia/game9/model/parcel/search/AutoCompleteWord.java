/*
 * Holds one autocomplete suggestion, a game id and a name, parsed from JSON and carried through
 * Parcels with the id written before the name.
 */
package cn.brivovia.game9.model.parcel.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AutoCompleteWord implements Parcelable {

    public int gameid;
    public String name;

    public AutoCompleteWord() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameid);
        dest.writeString(name);
    }

    AutoCompleteWord(Parcel in) {
        gameid = in.readInt();
        name = in.readString();
    }

    /**
     * json must be non-null. A missing "gameid" gives 0, and a missing "name" gives an empty
     * string.
     */
    public static AutoCompleteWord parse(JSONObject json) {
        AutoCompleteWord word = new AutoCompleteWord();

        word.gameid = json.optInt("gameid");
        word.name = json.optString("name");

        return word;
    }

    public static final Parcelable.Creator CREATOR = new AutoCompleteWordCreator();

}
