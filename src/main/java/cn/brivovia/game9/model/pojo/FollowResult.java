/*
 * Holds a follow result for one game as two ints. They are parsed from JSON with optInt, so
 * missing keys become 0, and parceled as gameId then isSuccess, the order the Parcel constructor
 * reads back.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 关注结果信息的封装
 * 
 */
public class FollowResult implements Parcelable {

	// 游戏ID
	public int gameId;
	// 是否成功
	public int isSuccess;

	public static FollowResult parse(JSONObject jsonObj) {
		FollowResult obj = new FollowResult();

		obj.gameId = jsonObj.optInt("gameId");
		obj.isSuccess = jsonObj.optInt("isSuccess");

		return obj;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(gameId);
		dest.writeInt(isSuccess);
	}

	public static final Creator<FollowResult> CREATOR = new FollowResultCreator();

	public FollowResult() {
		super();
	}

	FollowResult(Parcel in) {
		super();
		gameId = in.readInt();
		isSuccess = in.readInt();
	}

}
