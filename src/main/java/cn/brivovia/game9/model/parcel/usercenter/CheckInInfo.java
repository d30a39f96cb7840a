/*
 * Reads a check-in reward from a wrapped server response: the reward just earned, the reward for
 * the next check-in and the streak length in days. parse unwraps the response through NetResponse,
 * and the Parcel constructor and writeToParcel copy the three ints in the same order.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户签到
 */
public class CheckInInfo implements Parcelable {
    // 获得游戏币
    public static final String KEY_PROPERTY_REWARD_COIN = "rewardCoin";
    // 下次签到获得的游戏币
    public static final String KEY_PROPERTY_NEXT_REWRAD_COIN = "nextRewardCoin";
    // 连签天数
    public static final String KEY_PROPERTY_CHECKIN_DAYS = "checkInDays";

    // 获得游戏币
    public int rewardCoin = 0;
    // 下次签到获得的游戏币
    public int nextRewardCoin = 0;
    // 连签天数
    public int checkInDays = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(rewardCoin);
        out.writeInt(nextRewardCoin);
        out.writeInt(checkInDays);
    }

    public static final Parcelable.Creator CREATOR = new CheckInInfoCreator();

    public CheckInInfo() {};

    CheckInInfo(Parcel in) {
        rewardCoin = in.readInt();
        nextRewardCoin = in.readInt();
        checkInDays = in.readInt();
    }

    /**
     * Returns null for null input or for a response that is not a success.
     */
    public static CheckInInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        NetResponse response = new NetResponse(json.toString());
        if (!response.isSuccess()) {
            return null;
        }

        CheckInInfo checkInInfo = null;
        try {
            // The data is turned back into text and reparsed, so it must be an object. An array or
            // string lands in the catch, and checkInInfo is still null there because it is created
            // only after this line.
            JSONObject data = new JSONObject(response.getData().toString());

            checkInInfo = new CheckInInfo();
            checkInInfo.rewardCoin = data.optInt(KEY_PROPERTY_REWARD_COIN);
            checkInInfo.nextRewardCoin = data.optInt(KEY_PROPERTY_NEXT_REWRAD_COIN);
            checkInInfo.checkInDays = data.optInt(KEY_PROPERTY_CHECKIN_DAYS);
        } catch (JSONException e) {
            Logger.logError(e);
        }

        return checkInInfo;
    }
}
