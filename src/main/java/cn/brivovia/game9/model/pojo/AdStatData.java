/*
 * Carries one ad slot's identifiers and display details for click and show statistics. setStatData
 * fills an existing instance from a JSON item, and addStat turns the ids into strings and passes
 * them, with an action such as ad_click or btn_down and a page name, to
 * StatHelper.sendJsonStatWithExtras. Instances can be parceled, but only the ids, ad word, tag,
 * creative fields and modify time are written; type, statPage and enable are not.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import cn.brivovia.game9.biz.stat.StatHelper;
import cn.brivovia.game9.lib.util.IoUtils;

/**
 * 广告位数据统计实体类，用于点击行为数据统计、展示行为数据统计
 *
 */
public class AdStatData implements Parcelable {

    /**
     * 按钮点击行为类型
     */
    public static final String ACTION_BTN_SHOW = "btn_show";
    public static final String ACTION_DOWN = "btn_down";
    public static final String ACTION_INSTALL = "btn_install";
    public static final String ACTION_OPEN = "btn_open";
    public static final String ACTION_ENTERGANME = "btn_entergame";
    public static final String ACTION_BOOK = "btn_bookonlinegame";


    /**
     * 广告属性code
     */
    public static final String KEY_ADM = "adm";
    public static final String KEY_ADMS = "adms";
    public static final String KEY_GAME_ID = "gameId";
    public static final String KEY_ADM_ID = "admId";
    public static final String KEY_AD_WORD = "adWord";
    public static final String KEY_ADP_ID = "adpId";
    public static final String KEY_ADM_TYPE = "admType";
    public static final String KEY_MODIFY_TIME = "modifyTime";
    public static final String KEY_IMG_URL = "imageUrl";
    public static final String KEY_URL = "url";

    /**
     * 广告位统计基础属性
     */
    public static final String TYPE_AD_SHOW = "ad_show";
    public static final String ACTION_AD_SHOW = "ad_show";
    public static final String ACTION_CLICK = "ad_click";

    public static final String TYPE_BTN_SHOW = "btn_show";

    /**
     * A value of zero or below is reported by addStat as an empty string instead of the number.
     */
    public int adPosId;
    public int admId;
    /**
     * Defaults to 0, which addStat reports as an empty string; setStatData writes -1 when the JSON
     * has no gameId.
     */
    public int gameId = 0;

    public String adWord;
    public String type = TYPE_AD_SHOW;
    public String tag;
    /**
     * Page name used by the two-argument addStat; writeToParcel does not write it.
     */
    public String statPage;

    public String admType;
    public String imageUrl;
    public String targetUrl;
    public long modifyTime;

    private boolean enable = true;

    public AdStatData() {
    }

    public AdStatData(String tag, String type, int gameId, int adPosId, int admId) {
        this.tag = tag;
        this.adPosId = adPosId;
        this.admId = admId;
        this.gameId = gameId;
    }

    /**
     * Does nothing when either argument is null. A missing admId or gameId falls back to -1.
     * Absent creative fields become null, and modifyTime becomes 0. Earlier values on a reused
     * instance are therefore overwritten.
     */
    public static void setStatData(AdStatData statData, JSONObject dataItem) {

        if (statData == null || dataItem == null) {
            return;
        }

        statData.admId = IoUtils.getInt(dataItem, KEY_ADM_ID, -1);
        statData.gameId = IoUtils.getInt(dataItem, KEY_GAME_ID, -1);
        statData.adWord = IoUtils.getString(dataItem, KEY_AD_WORD);
        // adPosId is replaced only by a positive adpId; for example, adpId 0 or a missing key
        // keeps the position set by the constructor or setAdPosId.
        if (dataItem.has(KEY_ADP_ID)) {
            int adpId = IoUtils.getInt(dataItem, KEY_ADP_ID, -1);
            if (adpId > 0) {
                statData.adPosId = adpId;
            }
        }

        statData.admType = dataItem.has(KEY_ADM_TYPE) ? IoUtils.getString(dataItem, KEY_ADM_TYPE) : null;
        statData.imageUrl = dataItem.has(KEY_IMG_URL) ? IoUtils.getString(dataItem, KEY_IMG_URL) : null;
        statData.targetUrl = dataItem.has(KEY_URL) ? IoUtils.getString(dataItem, KEY_URL) : null;

        statData.modifyTime = dataItem.has(KEY_MODIFY_TIME) ? IoUtils.getLong(dataItem, KEY_MODIFY_TIME) : 0l;
    }

    public static void addStat(AdStatData adStatData, String action) {
        addStat(adStatData, adStatData.statPage, action);
    }

    /**
     * Ids are sent only when they are meaningful: gameId 0, admId 12 and adPosId 0 become the
     * extras "", "12" and "". Nothing is sent for a null adStatData.
     */
    public static void addStat(AdStatData adStatData, String statPage, String action) {
        if (adStatData != null) {
            StatHelper.sendJsonStatWithExtras(
                    null,
                    action,
                    statPage,
                    adStatData.gameId == 0 ? "" : String.valueOf(adStatData.gameId),
                    null,
                    adStatData.admId > 0 ? String.valueOf(adStatData.admId) : "",
                    adStatData.adPosId > 0 ? String.valueOf(adStatData.adPosId) : ""
            );
        }

    }

    public int getAdPosId() {
        return adPosId;
    }

    public void setAdPosId(int adPosId) {
        this.adPosId = adPosId;
    }

    public int getAdmId() {
        return admId;
    }

    /**
     * Despite the parameter name, this sets admId.
     */
    public void setAdId(int adId) {
        this.admId = adId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: a reader must consume three ints, five strings and a
     * long in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adPosId);
        dest.writeInt(admId);
        dest.writeInt(gameId);
        dest.writeString(adWord);
        dest.writeString(tag);

        dest.writeString(admType);
        dest.writeString(imageUrl);
        dest.writeString(targetUrl);
        dest.writeLong(modifyTime);
    }

    /**
     * AdStatDataCreator rebuilds instances and must read fields in the order writeToParcel writes
     * them.
     */
    public static final Creator<AdStatData> CREATOR = new AdStatDataCreator();

}
