package cn.brivovia.game9.net.operation;

import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.ResultState;

public class GetActionUserInfoOperation extends CombineRequestOperation {

    @Override
    protected Bundle parseCombinedResponse(NetResponse response) throws DataException {
        Bundle result = new Bundle();

        ResultState state = new ResultState();
        state.code = response.getCode();
        state.msg = response.getMsg();
        // The state is added before the success check, but the bundle is dropped when DataException is thrown,
        // so callers see it only on success.
        result.putParcelable("result_state_info", state);

        if (!response.isSuccess()) {
            throw new DataException("GetActionUserInfoOperation get error:" + response.getCode());
        }

        return result;
    }



}
