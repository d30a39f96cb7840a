/*
 * Parses gift and booking JSON from the server into MyGiftInfo and BookGiftInfo objects.
 * parseGiftInfo picks the detailed or basic fill method by its flag, then sets the gift code,
 * pickup type and current account id on top. Each parser catches every exception and logs it. The
 * fill methods swallow errors and leave the gift partly filled, while the parse methods return
 * null. Icon local paths are resolved only for non-empty icon URLs, and optional flags are written
 * only when their key is present.
 */
package cn.brivovia.game9.biz.gift;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.BookGiftInfo;
import cn.brivovia.game9.model.pojo.MyGiftInfo;
import cn.brivovia.game9.model.pojo.NetGameNotificationInfo;
import cn.brivovia.game9.module.log.Logger;

import org.json.JSONObject;

/**
 * 礼包Json解析
 */
public class GiftParser {
    /**
     * Thirty minutes in milliseconds (30*60*1000 = 1,800,000), subtracted from a booking's start
     * time when no pre-get time is supplied.
     */
    private static long refreshIntervalMs = 30*60*1000;

    /**
     * The fill methods catch their own exceptions, so a malformed payload still yields a partly
     * filled gift here; null is returned only if this method itself throws.
     */
    public static MyGiftInfo parseGiftInfo(JSONObject json, boolean detail) {
        try {
            MyGiftInfo gift = new MyGiftInfo();
            if (detail) {
                fillDetailedGiftInfo(gift, json);
            } else {
                fillBasicGiftInfo(gift, json);
                // The basic list payload carries no issue form, so transfer is forced off; the
                // detailed path reads it from "issueForm" instead.
                gift.isTransfer = 0;
            }

            gift.pickupType = 0;
            gift.giftCode = (json != null && json.has("giftCode")) ? json
                    .getString("giftCode") : null;
            gift.ucId = AccountComponent.getInstance().getUcid();
            return gift;
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Reads a flat list item whose id lives under "sceneId"; missing optional keys fall back to 0
     * or an empty string.
     */
    public static void fillBasicGiftInfo(MyGiftInfo gift, JSONObject json) {
        try {
            if (gift != null) {
                gift.giftId = IoUtils.getLong(json, "sceneId");
                gift.gameId = (json.has("gameId")) ? (int) IoUtils.getLong(json,"gameId") :0;
                gift.title = (json.has("name")) ? json.getString("name") : "";
                gift.iconUrl = (json.has("icon")) ? json.getString("icon") : "";
                gift.packageName = "";
                // When "exchangeValid" is absent, expireCd keeps whatever value the gift already
                // had; true maps to 1 and false to 0.
                if (json.has("exchangeValid")) {
                    gift.expireCd = json.getBoolean("exchangeValid") ? 1 : 0;
                }
                // The icon URL must be non-empty before resolving a local path; otherwise
                // iconDestPath stays unset.
                if (!gift.iconUrl.equals("")) {
                    gift.iconDestPath = GameUtil.resolveLocalImagePath(gift.iconUrl);
                }

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Detailed payloads nest fields: the id is top level, name, body, icon, game and issue form
     * come from "detail", and the validity window comes from "getInfo". A missing time key gives
     * 0.
     */
    public static void fillDetailedGiftInfo(MyGiftInfo gift, JSONObject json) {
        try {
            if (gift != null) {
                IoUtils.getJSONObject(json,"base");
                JSONObject detailJson = IoUtils.getJSONObject(json,"detail");
                JSONObject getJson = IoUtils.getJSONObject(json,"getInfo");

                gift.giftId          = IoUtils.getLong(json,"id");
                gift.gameId          = (detailJson.has("gameId")) ? (int) IoUtils.getLong(detailJson,"gameId") : 0;
                gift.title           = (detailJson.has("name")) ? detailJson.getString("name") : "";
                gift.summary         = (detailJson.has("body")) ? detailJson.getString("body") : "";
                gift.iconUrl         = (detailJson.has("icon")) ? detailJson.getString("icon") : "";
                gift.packageName     =  "";
                gift.validTimeBegin  = (getJson.has("getStarttime")) ? IoUtils.getLong(getJson,"getStarttime") : 0;
                gift.validTimeEnd    = (getJson.has("getEndtime")) ? IoUtils.getLong(getJson,"getEndtime")  : 0;
                gift.isTransfer      = (detailJson.has("issueForm")) ?  detailJson.getInt("issueForm") : 0;
                if (json.has("exchangeValid")) {
                    gift.expireCd    = json.getBoolean("exchangeValid") ? 1 : 0;
                }

                if (!gift.iconUrl.equals("")) {
                    gift.iconDestPath = GameUtil.resolveLocalImagePath(gift.iconUrl);
                }

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * json0 supplies id, game and icon, and json1 supplies the message block and times. The result
     * stays null unless json1 contains the message object.
     */
    public static BookGiftInfo parseBookingInfo(JSONObject json0, JSONObject json1) {
        BookGiftInfo result = null;
        try {
            BookGiftInfo gift = new BookGiftInfo();
            gift.giftId    = IoUtils.getLong(json0, "sceneId");
            gift.gameId   = IoUtils.getInt(json0, "gameId", 0);
            gift.iconUrl = IoUtils.getString(json0, "icon", "");
            JSONObject minfo = IoUtils.getJSONObject(json1, NetGameNotificationInfo.msgKey);
            if(minfo!=null){
                gift.title        = IoUtils.getString(minfo, NetGameNotificationInfo.titleKey, "");
                gift.summary     = IoUtils.getString(minfo, NetGameNotificationInfo.bodyKey, "");
                long ptime = IoUtils.getLong(json1, "preGetTime");
                // A zero preGetTime means none was given, so the pickup time is the start time
                // minus thirty minutes; for example getStartTime 10,000,000 gives 8,200,000.
                gift.getGiftTime =  ptime == 0 ? IoUtils.getLong(json1, "getStartTime") - refreshIntervalMs : ptime;
                gift.packageName=  ("");

                gift.ucId            = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
                // "subscribeValid" true becomes expired 1 and false becomes 0; if the key is
                // absent, the field is left at its default.
                if (json0.has("subscribeValid")) {
                    gift.expired  = json0.getBoolean("subscribeValid") ? 1 : 0;
                }
                if (!gift.iconUrl.equals(""))  gift.iconDestPath = GameUtil.resolveLocalImagePath(gift.iconUrl);
                result = gift;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Unlike parseBookingInfo, title and summary come from the message block of this same object,
     * and the gift's name is stored as remark. On any exception the half-built gift is discarded
     * and null is returned.
     */
    public static BookGiftInfo parseBookingDetail (JSONObject json) {
        BookGiftInfo gift=null;
        try {
            gift = new BookGiftInfo();

            IoUtils.getJSONObject(json, "base");
            JSONObject detailJson = IoUtils.getJSONObject(json, "detail");
            IoUtils.getJSONObject(json, "bookingInfo");
            JSONObject getJson = IoUtils.getJSONObject(json, "getInfo");

            gift.giftId= IoUtils.getLong(json, "id");
            gift.gameId = (detailJson.has("gameId")) ? ((int) IoUtils.getLong(detailJson, "gameId")) : 0;
            JSONObject minfo = IoUtils.getJSONObject(json, NetGameNotificationInfo.msgKey);
            gift.title        = IoUtils.getString(minfo, NetGameNotificationInfo.titleKey, "");
            gift.summary     = IoUtils.getString(minfo, NetGameNotificationInfo.bodyKey, "");
            gift.remark    = (detailJson.has("name")) ? detailJson.getString("name") : "";
            gift.iconUrl       = (detailJson.has("icon")) ? detailJson.getString("icon") : "";
            gift.packageName=  ("");
            long ptime = IoUtils.getLong(getJson, "preGetTime");
            gift.getGiftTime = ptime == 0 ? IoUtils.getLong(getJson, "getStartTime") - (refreshIntervalMs) : ptime;
            gift.ucId            = BrivoViaClientApplication.getInstance().getAccountManager().getUcid();
            if (json.has("subscribeValid")) {
                gift.expired = json.getBoolean("subscribeValid") ? 1 : 0;
            }
            if (! gift.iconUrl.equals("") ) gift.iconDestPath = GameUtil.resolveLocalImagePath(gift.iconUrl);
            // The state value under the detail block is reused as the sort order, defaulting to 0.
            gift.sortOrder= IoUtils.getInt(detailJson, NetGameNotificationInfo.stateKey, 0);
        } catch (Exception e) {
            Logger.error(e);
            gift = null;
        }
        return gift;
    }
}
