/*
 * Reads the reply to a combined request that included a check-in call. It pulls the check-in
 * sub-response out of the batch and returns that entry's code and message, plus the parsed
 * check-in info, in a Bundle. The abstract base builds and sends the batch; this class supplies
 * only the parsing hook.
 */
package cn.brivovia.game9.net.operation;

import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.util.RequestType;
import cn.brivovia.game9.model.parcel.usercenter.CheckInCombineInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.ResultState;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInOperation extends CombineRequestOperation {

	/**
	 * @see cn.brivovia.game9.net.operation.CombineRequestOperation#parseCombinedResponse(cn.brivovia.game9.net.model.NetResponse)
	 */
	@Override
	protected Bundle parseCombinedResponse(NetResponse response)
			throws DataException {
		Bundle bundle = new Bundle();
		ResultState state = new ResultState();
		state.code = response.getCode();
		state.msg = response.getMsg();
		if (response.isSuccess()) {
    		try {
    			JSONObject responseContent = new JSONObject(response.getData().toString());
    			// Each sub-response is keyed by the ordinal of its request type, as a string, so
    			// the check-in entry is looked up under String.valueOf(CHECK_IN.ordinal()). A
    			// missing entry aborts with DataException.
    			JSONObject checkinContent = responseContent.optJSONObject(String.valueOf(RequestType.CHECK_IN.ordinal()));
    			if (checkinContent == null) {
    				throw new DataException("CheckInOperation error, checkInObject is null");
    			}
    			NetResponse checkInResponse = new NetResponse(checkinContent.toString());
    			// The returned state carries the check-in entry's own code and message, not the
    			// outer batch status.
    			state = new ResultState();
    			state.code = checkInResponse.getCode();
    			state.msg = checkInResponse.getMsg();
    			// CheckInCombineInfo receives the whole batch object, not only the check-in entry.
    			bundle.putParcelable("checkin_info", CheckInCombineInfo.parse(responseContent));
    		} catch (JSONException e) {
    			Logger.error(e);
    			throw new DataException("CheckInOperation error, JSONException："
    					+ e.getMessage());
    		}
		} else {
			throw new DataException("CheckInOperation error, code : " + response.getCode() + ", msg : " + response.getMsg());
		}
		bundle.putParcelable("result_state_info", state);
		return bundle;
	}
}
