/*
 * Splits a JSON array of search suggestions into an optional leading game and a list of words.
 * Both are carried through Parcels, the game first and then the typed word list.
 */
package cn.brivovia.game9.model.parcel.search;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.model.parcel.game.base.Game;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动补全游戏搜索
 */
public class SearchAutoCompleteData implements Parcelable {
    public Game firstGame;
    public List words;

    /**
     * Null or empty input gives null. Only a first element holding a "game" object is read as the
     * game, and words then start at index 1, so four elements with a game give three words.
     */
    public static SearchAutoCompleteData parse(JSONArray array) {
        if(array == null || array.length() <= 0) return null;

        int offset = 0;
        int len = array.length();
        SearchAutoCompleteData data = new SearchAutoCompleteData();

        JSONObject object = array.optJSONObject(0);
        if (object != null && object.optJSONObject("game") != null) {
            Game game = Game.parse(object);
            if (game != null) {
                data.firstGame = game;
            }
            // offset moves to 1 even when Game.parse returns null, so that element is never read
            // as a word.
            offset = 1;
        }
        data.words = new ArrayList(len - offset);
        for(int i = offset; i < len; i++) {
            data.words.add(AutoCompleteWord.parse(array.optJSONObject(i)));
        }


        return data;
    }

    public static final Parcelable.Creator CREATOR = new SearchAutoCompleteDataCreator();

    public SearchAutoCompleteData() {
    }

    SearchAutoCompleteData(Parcel in) {
        firstGame = in.readParcelable( Game.class.getClassLoader());
        words = new ArrayList();
        in.readTypedList(words, AutoCompleteWord.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(firstGame,flags);
        dest.writeTypedList(words);
    }
}
