/*
 * Models a game as four optional parts, Gbase metadata, Gpkg app package, Adm tag and Event, with
 * getters that fall back to 0, "" or null when a part is missing. parse reads a flat layout keyed
 * "game", "gpkg", "adm" and "eventinfo"; parseGameInfoJSONObject reads a layout with "base",
 * "pkg", "status", "adm" and "event". The static JSONObject methods pull single values from that
 * second layout, wrapped in "gameInfo" or not, without building a Game.
 */
package cn.brivovia.game9.model.parcel.game.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏动态信息实体
 */
public class Game implements Parcelable {

    public Gbase gbase; // 游戏元信息
    public Gpkg gpkg; // 游戏的应用包

    public Adm adm; // 活动打标信息
    public Event event; // 游戏活动信息

    /**
     * Has no effect when adm is null; no Adm is created to hold the id.
     */
    public void setAdpId(int adpId) {
        if (adm != null) {
            adm.adpId = adpId;
        }
    }

    public int getGameId() {
        return null != gbase ? gbase.id : 0;
    }

    /**
     * Ids of zero or below give "", so a Game with no gbase yields "" rather than "0".
     */
    public String getGameIdStr() {
        int gameId = getGameId();
        return gameId > 0 ? String.valueOf(gameId) : "";
    }

    public String getGameName() {
        return null != gbase ? gbase.name : "";
    }

    public String getPackageName() {
        return null != gpkg ? gpkg.packageName : "";
    }

    public int getVersionCode() {
        return null != gpkg ? gpkg.orgVersionCode : 0;
    }

    public String getIconUrl() {
        return null != gbase ? gbase.logourl : "";
    }

    /**
     * Adds each data package size to the app package size, e.g. 100 plus 20 and 30 gives 150. No
     * gpkg gives 0; a null or empty dpkgs list adds nothing.
     */
    public long getGameFileSize() {
        long size = 0L;
        if (gpkg != null) {
            size = gpkg.fileSize;
            if (null != gpkg.dpkgs && gpkg.dpkgs.size() > 0) {
                for (Object obj : gpkg.dpkgs) {
                    Dpkg dpkg = (Dpkg) obj;
                    size += dpkg.fileSize;
                }
            }
        }

        return size;
    }

    public String getCategory() {
        return null != gbase ? gbase.category : "";
    }

    public static final int GAME_TYPE_NO_PKG_WILL_OPEN = 0;
    public static final int GAME_TYPE_HAS_PKG_DOWNLOAD = 1;
    public static final int GAME_TYPE_NO_PKG_HTML = 2;

    /**
     * 游戏的不同状态，如未开公测，无客户, html5 游戏
     */
    public int getGameType() {
        // A missing gbase gives -1, as Gbase.parse does for an absent "downtype", but svrUrl is
        // then null, so the HTML case cannot match either.
        int downtype = null == gbase ? -1 : gbase.downtype;
        String svrUrl = null == gbase ? null : gbase.svrUrl;
        String downUrl = null == gpkg ? null : gpkg.downUrl;

        // Download wins: downtype 0 or 1 with a non-empty downUrl gives 1, else downtype -1 with a
        // non-empty svrUrl gives 2, else 0. A Game from parseGameInfoJSONObject with a "base" has
        // downtype 0 and no svrUrl, so it gives 1 with a download URL and 0 without; with no
        // "base" it gives 0.
        if ((downtype == 1 || downtype == 0) && !TextUtils.isEmpty(downUrl)) {

            return GAME_TYPE_HAS_PKG_DOWNLOAD; // 下载客户端
        } else if (downtype == -1 && !TextUtils.isEmpty(svrUrl)) {

            return GAME_TYPE_NO_PKG_HTML;
        }

        return GAME_TYPE_NO_PKG_WILL_OPEN;
    }

    public String getEventType() {
        String adeType = null == adm ? null : adm.adWord;

        String eventType = null == event ? null : event.type;

        // adWord wins when non-empty, otherwise the Event type is returned, null if event is null.
        // Adm.parse turns a missing adWord into "", so such an adm still falls through to the
        // event.
        if (!TextUtils.isEmpty(adeType)) {
            return adeType;
        } else {
            return eventType;
        }
    }

    public Game() {
    }

    /**
     * Returns null for null input; a part is null when its key is missing or not an object.
     */
    public static Game parse(JSONObject json) {
        if (json == null)
            return null;
        Game game = new Game();
        game.gbase = Gbase.parse(json.optJSONObject("game"));
        game.gpkg = Gpkg.parse(json.optJSONObject("gpkg"));
        game.adm = Adm.parse(json.optJSONObject("adm"));
        game.event = Event.parse(json.optJSONObject("eventinfo"));
        return game;
    }

    /**
     * Checks "gameinfo" before "gameInfo" and otherwise hands the object to parse. A wrapper value
     * that is not an object gives null, and the wrapped path passes a null channel id.
     */
    public static Game parseGameInfoJSONObject(JSONObject json) {
        Game game = null;
        if (null != json) {
            if (json.has("gameinfo")) {
                game = Game.parseGameInfoJSONObject(json.optJSONObject("gameinfo"), null);
            } else if (json.has("gameInfo")) {
                game = Game.parseGameInfoJSONObject(json.optJSONObject("gameInfo"), null);
            } else {
                game = Game.parse(json);
            }
        }

        return game;
    }

    /**
     * Creates gpkg only for a "pkg" object and gbase only for a "base" object. svrUrl and downtype
     * are never set here, which decides how getGameType classifies the result.
     */
    public static Game parseGameInfoJSONObject(JSONObject json, String chId) {
        if (json == null)
            return null;
        Game game = new Game();

        JSONObject jsonGpkg = json.optJSONObject("pkg");
        if (null != jsonGpkg) {
            game.gpkg = new Gpkg();

            // dpkgs stays null when "data" is missing or empty; entries that are not objects are
            // skipped.
            JSONArray dpkgArr = jsonGpkg.optJSONArray("data");
            if (null != dpkgArr && dpkgArr.length() > 0) {
                int len = dpkgArr.length();
                game.gpkg.dpkgs = new ArrayList<Dpkg>(len);
                for (int i = 0; i < len; i++) {
                    Dpkg dpkg = Dpkg.parse2(dpkgArr.optJSONObject(i));
                    if (null != dpkg) {
                        game.gpkg.dpkgs.add(dpkg);
                    }
                }
            }

            // Without "apk" the package still exists with default values, so getPackageName
            // returns null rather than "".
            JSONObject apk = jsonGpkg.optJSONObject("apk");
            if (null != apk) {
                game.gpkg.id = apk.optInt("pkgId");
                game.gpkg.lowVer = apk.optString("lowVer");
                game.gpkg.targetVer = apk.optString("targetVer");
                game.gpkg.highVer = apk.optString("highVer");
                game.gpkg.isDefaultCh = apk.optBoolean("isDefaultCh");
                game.gpkg.fileSize = apk.optLong("fileSize");
                game.gpkg.packageName = apk.optString("pkgName");
                game.gpkg.chId = apk.optInt("chId");
                // The JSON versionCode goes into orgVersionCode, which getVersionCode returns;
                // Gpkg.versionCode stays 0 on this path.
                game.gpkg.orgVersionCode = apk.optInt("versionCode");
                game.gpkg.downUrl = apk.optString("downloadUrl");
                game.gpkg.versionName = apk.optString("versionName");
                game.gpkg.isOld = apk.optBoolean("isOld");
            }

            game.gpkg.overrideChId = chId;
        }

        JSONObject jsonGbase = json.optJSONObject("base");
        if (null != jsonGbase) {
            game.gbase = new Gbase();
            game.gbase.id = jsonGbase.optInt("gameId");
            game.gbase.name = jsonGbase.optString("gameName");
            game.gbase.category = jsonGbase.optString("category");
            game.gbase.logourl = jsonGbase.optString("gameIcon");

            // "status" is read from the outer object, not from "base", and only when "base" exists
            // to hold its values.
            JSONObject jsonStatus = json.optJSONObject("status");
            if (null != jsonStatus) {
                game.gbase.gifting = jsonStatus.optInt("canGift");
                game.gbase.avrgScore = jsonStatus.optString("avrgScore");
            }
        }

        game.adm = Adm.parse(json.optJSONObject("adm"));
        game.event = Event.parse(json.optJSONObject("event"));

        return game;
    }

    /**
     * Reads the parts in writeToParcel's order; any change must be made in both places.
     */
    Game(Parcel in) {
        gbase = in.readParcelable(Gbase.class.getClassLoader());
        gpkg = in.readParcelable(Gpkg.class.getClassLoader());
        adm = in.readParcelable(Adm.class.getClassLoader());
        event = in.readParcelable(Event.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null parts are written as null entries and read back as null, so a partial Game survives the
     * copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(gbase, flags);
        dest.writeParcelable(gpkg, flags);
        dest.writeParcelable(adm, flags);
        dest.writeParcelable(event, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    /**
     * Returns -1 for null input or when no "base" object is found, but 0 when "base" lacks
     * "gameId". Only the "gameInfo" spelling is unwrapped here, not "gameinfo".
     */
    public static int getGameId(JSONObject json) {
        int gameId = -1;
        if (json != null) {
            JSONObject jb = null;
            if (json.has("gameInfo")) {
                jb = json.optJSONObject("gameInfo").optJSONObject("base");
            } else {
                jb = json.optJSONObject("base");
            }
            if (jb != null) {
                gameId = jb.optInt("gameId");
            }
        }
        return gameId;
    }

    /**
     * Applies the same rule as the instance getGameType, using "playType" and "serverUrl".
     * playType is -1 only when "base" is missing; a "base" without "playType" reads as 0, so a
     * non-empty "apk.downloadUrl" then gives 1.
     */
    public static int getGameType(JSONObject json) {
        JSONObject jb = null;
        JSONObject jp = null;
        int playType = -1;
        String serverUrl = null;
        String downUrl = null;
        if (json != null) {
            JSONObject gameInfo = json.optJSONObject("gameInfo");
            if (null != gameInfo) {
                jb = gameInfo.optJSONObject("base");
                jp = gameInfo.optJSONObject("pkg");
            } else {
                jb = json.optJSONObject("base");
                jp = json.optJSONObject("pkg");
            }
            if (jb != null) {
                playType = jb.optInt("playType");
                serverUrl = jb.optString("serverUrl");
            }
            if (jp != null) {
                JSONObject apk = jp.optJSONObject("apk");
                if (null != apk) {
                    downUrl = apk.optString("downloadUrl");
                }
            }
        }

        if ((playType == 1 || playType == 0) && !TextUtils.isEmpty(downUrl)) {

            return GAME_TYPE_HAS_PKG_DOWNLOAD; // 下载客户端
        } else if (playType == -1 && !TextUtils.isEmpty(serverUrl)) {

            return GAME_TYPE_NO_PKG_HTML;
        }

        return GAME_TYPE_NO_PKG_WILL_OPEN;
    }

    /**
     * Takes "apk.pkgName"; if that is empty and the input was wrapped in "gameInfo", it falls back
     * to "gameInfo.key.pkgName". Returns "" when neither is found.
     */
    public static String getPkgName(JSONObject json) {
        String packageName = "";

        if (json != null) {
            JSONObject jp = null;
            JSONObject jk = null;
            JSONObject gameInfo = json.optJSONObject("gameInfo");
            if (null != gameInfo) {
                jp = gameInfo.optJSONObject("pkg");
            } else {
                jp = json.optJSONObject("pkg");
            }
            if (jp != null) {
                JSONObject jkChild = jp.optJSONObject("apk");
                if (null != jkChild) {
                    packageName = jkChild.optString("pkgName");
                }
            }

            if (TextUtils.isEmpty(packageName) && gameInfo != null) {
                jk = gameInfo.optJSONObject("key");
                if (null != jk) {
                    packageName = jk.optString("pkgName", "");
                }
            }
        }

        return packageName;
    }

    /**
     * -1 means no "apk" object was reached; an "apk" without "versionCode" gives 0.
     */
    public static int getVersionCode(JSONObject json) {
        int versionCode = -1;

        if (json != null) {
            JSONObject jp = null;
            JSONObject gameInfo = json.optJSONObject("gameInfo");
            if (null != gameInfo) {
                jp = gameInfo.optJSONObject("pkg");
            } else {
                jp = json.optJSONObject("pkg");
            }
            if (jp != null) {
                JSONObject apk = jp.optJSONObject("apk");
                if (null != apk) {
                    versionCode = apk.optInt("versionCode");
                }
            }
        }

        return versionCode;
    }

    /**
     * null means no "apk" object was reached; an "apk" lacking "versionName" gives "".
     */
    public static String getVersionName(JSONObject json) {
        String versionName = null;

        if (json != null) {
            JSONObject jp = null;
            JSONObject gameInfo = json.optJSONObject("gameInfo");
            if (null != gameInfo) {
                jp = gameInfo.optJSONObject("pkg");
            } else {
                jp = json.optJSONObject("pkg");
            }
            if (jp != null) {
                JSONObject apk = jp.optJSONObject("apk");
                if (null != apk) {
                    versionName = apk.optString("versionName");
                }
            }
        }

        return versionName;
    }

    /**
     * null when no "base" object is found, "" when it lacks "gameIcon"; unwrapping works as in
     * getGameId.
     */
    public static String getGameIcon(JSONObject json) {
        String icon = null;
        if (json != null) {
            JSONObject jb = null;
            if (json.has("gameInfo")) {
                jb = json.optJSONObject("gameInfo").optJSONObject("base");
            } else {
                jb = json.optJSONObject("base");
            }
            if (jb != null) {
                icon = jb.optString("gameIcon");
            }
        }
        return icon;
    }

    /**
     * Same lookup as getGameIcon, reading "gameName" instead.
     */
    public static String getGameName(JSONObject json) {
        String gameName = null;

        if (json != null) {
            JSONObject jb = null;
            if (json.has("gameInfo")) {
                jb = json.optJSONObject("gameInfo").optJSONObject("base");
            } else {
                jb = json.optJSONObject("base");
            }
            if (jb != null) {
                gameName = jb.optString("gameName");
            }
        }

        return gameName;
    }

}
