/*
 * Turns the combined user-center reply into a ResultState that holds its code and message. The
 * state is put in the Bundle before the success check. On failure a DataException carrying the
 * code is thrown instead, so that Bundle is never returned.
 */
package cn.brivovia.game9.net.operation;

import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.ResultState;

public class UserCenterInfoOperation extends CombineRequestOperation {
	
	@Override
	protected Bundle parseCombinedResponse(NetResponse responseJson)
			throws DataException {
		Bundle result = new Bundle();
		ResultState resultState = new ResultState();
		resultState.code = responseJson.getCode();
		resultState.msg = responseJson.getMsg();
		result.putParcelable("result_state_info", resultState);
		if (!responseJson.isSuccess()) {
			throw new DataException("GetUserCenterInfoOperation get error:" + responseJson.getCode());
		}
		return result;
	}

}
