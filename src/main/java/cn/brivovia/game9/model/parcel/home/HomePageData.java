/*
 * Builds the home page model from a combine reply whose top-level keys are call aliases, each
 * holding a full reply envelope. parse asks dataOf for each alias's data, which is null for a
 * missing or failed envelope, and feeds it to the panel parsers; games turns a list reply into
 * Game objects. The whole model crosses a Parcel, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package cn.brivovia.game9.model.parcel.home;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.model.parcel.game.base.Game;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything the home page panels show, read from the home page combine reply (one envelope per
 * alias). A part whose call failed stays null.
 */
public class HomePageData implements Parcelable {

    public ArrayList navList;
    public AdTextPic actAd;
    public Headline headline;
    public Game dailyRecommend;
    public HotGame hotGame;
    public ArrayList newGameRankGames;
    public ArrayList netGameRankGames;
    public NewGameExpect newGameExpect;
    public ArrayList topics;

    public HomePageData() {
    }

    public static HomePageData parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        HomePageData data = new HomePageData();
        // navList keeps only each item's name; it stays null when the call failed and is empty
        // when the reply had no list.
        JSONObject nav = dataOf(json, "navPanel");
        if (nav != null) {
            data.navList = new ArrayList();
            JSONArray list = nav.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    data.navList.add(item.optString("name"));
                }
            }
        }
        data.actAd = AdTextPic.parse(dataOf(json, "activityPanel"));
        AdTextPic pics = AdTextPic.parse(dataOf(json, "headlinesPics"));
        AdTextPic words = AdTextPic.parse(dataOf(json, "headlinesWords"));
        // The headline exists when either half parsed, so its pics or words can still be null.
        if (pics != null || words != null) {
            data.headline = new Headline();
            data.headline.pics = pics;
            data.headline.words = words;
        }
        // Only the first daily recommendation is kept; an empty list leaves dailyRecommend null.
        ArrayList daily = games(dataOf(json, "dailyRecommendIcons"));
        if (daily != null && daily.size() > 0) {
            data.dailyRecommend = (Game) daily.get(0);
        }
        AdTextPic hotPics = AdTextPic.parse(dataOf(json, "hotGamePics"));
        ArrayList hotGames = games(dataOf(json, "hotGameIcons"));
        // Like headline, hotGame is built when either part came back.
        if (hotPics != null || hotGames != null) {
            data.hotGame = new HotGame();
            data.hotGame.hotGamePics = hotPics;
            data.hotGame.games = hotGames;
        }
        // A failed call leaves these null, while a successful reply without a list gives an empty
        // list.
        data.newGameRankGames = games(dataOf(json, "newGameRankData"));
        data.netGameRankGames = games(dataOf(json, "netGameRankData"));
        ArrayList expect = games(dataOf(json, "newGameExpectData"));
        // newGameExpect depends only on the game list; currTime comes from a separate alias, null
        // when that call failed and empty text when the reply lacks it.
        if (expect != null) {
            data.newGameExpect = new NewGameExpect();
            data.newGameExpect.games = expect;
            JSONObject serverInfo = dataOf(json, "newGameExpectServerInfo");
            data.newGameExpect.currTime = serverInfo == null ? null : serverInfo.optString("currTime");
        }
        JSONObject news = dataOf(json, "newGameBroke");
        if (news != null) {
            data.topics = new ArrayList();
            JSONArray list = news.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                // Entries that Topic.parse returns as null are dropped rather than stored.
                Topic topic = Topic.parse(list.optJSONObject(i));
                if (topic != null) {
                    data.topics.add(topic);
                }
            }
        }
        return data;
    }

    /**
     * The data object of the alias's envelope, or null when that call failed.
     */
    private static JSONObject dataOf(JSONObject json, String alias) {
        JSONObject envelope = json.optJSONObject(alias);
        if (envelope == null) {
            return null;
        }
        // The envelope is turned back into text so NetResponse reads it the way it reads any
        // reply.
        NetResponse response = new NetResponse(envelope.toString());
        // Data that is not an object, such as an array, also counts as failure.
        return response.isSuccess() && response.getData() instanceof JSONObject ? (JSONObject) response.getData() : null;
    }

    /**
     * The games of a "list" reply, each stamped with the reply's ad position id.
     */
    private static ArrayList games(JSONObject data) {
        if (data == null) {
            return null;
        }
        ArrayList games = new ArrayList();
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            Game game = Game.parse(list.optJSONObject(i));
            if (game != null) {
                // Every game of one reply gets the same adpId from the reply's data, or 0 when it
                // is absent.
                game.setAdpId(data.optInt("adpId"));
                games.add(game);
            }
        }
        return games;
    }

    HomePageData(Parcel in) {
        // This class's loader is used for every nested Parcelable and list element.
        ClassLoader loader = HomePageData.class.getClassLoader();
        // Each read pairs with the write at the same position in writeToParcel; adding a field in
        // one place only would shift every later field.
        navList = in.readArrayList(loader);
        actAd = in.readParcelable(loader);
        headline = in.readParcelable(loader);
        dailyRecommend = in.readParcelable(loader);
        hotGame = in.readParcelable(loader);
        newGameRankGames = in.readArrayList(loader);
        netGameRankGames = in.readArrayList(loader);
        newGameExpect = in.readParcelable(loader);
        topics = in.readArrayList(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(navList);
        dest.writeParcelable(actAd, flags);
        dest.writeParcelable(headline, flags);
        dest.writeParcelable(dailyRecommend, flags);
        dest.writeParcelable(hotGame, flags);
        dest.writeList(newGameRankGames);
        dest.writeList(netGameRankGames);
        dest.writeParcelable(newGameExpect, flags);
        dest.writeList(topics);
    }

    public static final Parcelable.Creator<HomePageData> CREATOR = new Parcelable.Creator<HomePageData>() {
        public HomePageData createFromParcel(Parcel in) {
            return new HomePageData(in);
        }

        public HomePageData[] newArray(int size) {
            return new HomePageData[size];
        }
    };
}
