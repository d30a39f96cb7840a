/*
 * Builds one news-article record from JSON through parse. It carries the record across a Parcel as
 * two ints followed by the title.
 */
package cn.brivovia.game9.model.parcel.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One new-game news article: its id, the game it is about and its title.
 */
public class Topic implements Parcelable {

    public int id;
    public int gameId;
    public String title;

    public Topic() {
    }

    /**
     * A null object yields null. Missing keys give 0 for the ids and an empty title, so {"id":7}
     * parses to id 7, gameId 0 and an empty title.
     */
    public static Topic parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Topic topic = new Topic();
        topic.id = json.optInt("id");
        topic.gameId = json.optInt("gameId");
        topic.title = json.optString("title");
        return topic;
    }

    Topic(Parcel in) {
        id = in.readInt();
        gameId = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(gameId);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
