/*
 * Holds one task reward: a name, points kept as a string, experience, coins and a display order
 * id, parsed from JSON and carried through Parcels. The Parcel constructor must read the five
 * fields in the order writeToParcel writes them.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 任务奖励
 */
public class TaskRewardInfo implements Parcelable {

    // 名称
    public static final String KEY_NAME = "name";
    // 奖励悠点
    public static final String KEY_UPOINT = "upoint";
    // 经验
    public static final String KEY_EXP = "exp";
    // 游戏币
    public static final String KEY_COIN = "coin";
    // 显示顺序
    public static final String KEY_ID = "id";

    public String name;
    /**
     * The "0" and -1 defaults hold only until parse runs, which replaces them.
     */
    public String upoint = "0"; // 奖励悠点
    public int exp;
    public int coin;
    public int id = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(upoint);
        out.writeInt(exp);
        out.writeInt(coin);
        out.writeInt(id);
    }

    public static final Parcelable.Creator CREATOR = new TaskRewardInfoCreator();

    public TaskRewardInfo() {};

    TaskRewardInfo(Parcel in) {
        name = in.readString();
        upoint = in.readString();
        exp = in.readInt();
        coin = in.readInt();
        id = in.readInt();
    }

    /**
     * Null input gives null. Missing keys give an empty string for name and upoint and 0 for the
     * numbers, so a missing "id" becomes 0, not -1.
     */
    public static TaskRewardInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        TaskRewardInfo rewardInfo = new TaskRewardInfo();
        rewardInfo.name = json.optString(KEY_NAME);
        rewardInfo.upoint = json.optString(KEY_UPOINT);
        rewardInfo.exp = json.optInt(KEY_EXP);
        rewardInfo.coin = json.optInt(KEY_COIN);
        rewardInfo.id = json.optInt(KEY_ID);
        return rewardInfo;
    }
}
