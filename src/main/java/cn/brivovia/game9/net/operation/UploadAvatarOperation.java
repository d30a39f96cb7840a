/*
 * Extracts the outcome of the avatar upload from the reply to a combined request. The outer reply
 * must succeed. Its data is an object keyed by the decimal string of RequestType.UPLOAD_AVATAR's
 * ordinal, so reordering that enum changes the key looked up. A missing entry, bad JSON or an
 * outer failure throws DataException.
 */
package cn.brivovia.game9.net.operation;

import android.os.Bundle;

import cn.brivovia.game9.lib.util.RequestType;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.ResultState;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarOperation extends CombineRequestOperation {

	@Override
	protected Bundle parseCombinedResponse(NetResponse resp) throws cn.brivovia.game9.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();
		ResultState resultState = new ResultState();
		resultState.code = resp.getCode();
		resultState.msg = resp.getMsg();
		if (resp.isSuccess()) {
			try {
				JSONObject data = new JSONObject(resp.getData().toString());
				JSONObject jsonObject = data.optJSONObject(String.valueOf(RequestType.UPLOAD_AVATAR.ordinal()));
				if (jsonObject != null) {
					NetResponse response = new NetResponse(jsonObject.toString());
					// The outer code and message set above are replaced here, so the state stored
					// under "result_state_info" always reflects the sub-reply, even when that
					// sub-reply failed.
					resultState = new ResultState();
					resultState.code = response.getCode();
					resultState.msg = response.getMsg();
				} else {
					throw new cn.brivovia.game9.lib.datadroid.exception.DataException("UpdateUserNameOperation error, no msg");
				}
			} catch (JSONException e) {
				Logger.error(e);
				throw new cn.brivovia.game9.lib.datadroid.exception.DataException("UpdateUserNameOperation error, JSONException\uff1a" + e.getMessage());
			}
		} else {
			throw new cn.brivovia.game9.lib.datadroid.exception.DataException("UploadAvatarOperation error, code : " + resp.getCode() + ", msg : " + resp.getMsg());
		}
		bundle.putParcelable("result_state_info", resultState);
		return bundle;
	}
}
