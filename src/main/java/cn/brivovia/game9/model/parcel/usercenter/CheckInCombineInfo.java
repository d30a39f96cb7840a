/*
 * Combines a check-in result and a coin balance that arrive in one JSON object, each keyed by the
 * ordinal of the request type that produced it. Both parts are carried through Parcels in the
 * order check-in, then coins.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.lib.util.RequestType;

import org.json.JSONObject;

/**
 * 用户签到
 */
public class CheckInCombineInfo implements Parcelable{

    // 签到信息
    public CheckInInfo checkInInfo;
    // 游戏币信息
    public UserCoinInfo userCoinInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(checkInInfo,0);
        out.writeParcelable(userCoinInfo,0);
    }

    public static final Parcelable.Creator CREATOR = new CheckInCombineInfoCreator();

    public CheckInCombineInfo() {};

    CheckInCombineInfo(Parcel in) {
        checkInInfo = in.readParcelable(CheckInInfo.class.getClassLoader());
        userCoinInfo = in.readParcelable(UserCoinInfo.class.getClassLoader());
    }

    public static CheckInCombineInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        CheckInCombineInfo info = new CheckInCombineInfo();
        // Keys are the ordinals as decimal strings, so reordering RequestType changes which keys
        // are read. checkInInfo is null when its key is missing or that response is not a success.
        info.checkInInfo = CheckInInfo.parse(json.optJSONObject(String.valueOf(RequestType.CHECK_IN.ordinal())));
        info.userCoinInfo = UserCenterInfo.parseCoinInfo(json.optJSONObject(String.valueOf(RequestType.GET_USER_COIN_INFO.ordinal())));
        return info;
    }
}
