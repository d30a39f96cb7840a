/*
 * Base for operations that send several server calls in one encrypted JSON batch. execute turns
 * the CombineRequest list carried under server_request_info into request entries, posts them and
 * passes the raw reply on. On parsing, a successful reply is first broadcast to the other process
 * as an account-info change and is then handed to the subclass's parseCombinedResponse, which
 * decides what goes in the Bundle. Subclasses implement only that parsing hook.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.model.pojo.CombineRequest;
import cn.brivovia.game9.model.pojo.CombineRequestInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CombineRequestOperation extends NetOperation {

	/**
	 * @see cn.brivovia.game9.lib.datadroid.service.Operation#execute(android.content.Context,
	 * cn.brivovia.game9.lib.datadroid.requestmanager.Request)
	 */
	@Override
	public Bundle execute(Context context, Request request)
			throws cn.brivovia.game9.lib.datadroid.exception.ConnectionException, DataException {
		String requestPath = request.getRequestPath();
		String requestUrl = NetUrlHelper.getUrl(requestPath);
		CachedRequest cachedRequest = new CachedRequest(context, requestUrl,
				request);
		// The batch travels as an encrypted JSON body, not as separate parameters.
		cachedRequest.setJsonContent(true);
		cachedRequest.setEncrypt(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		JSONArray combineRequestList = new JSONArray();
		// A missing key, a null info object or an empty list each fail with DataException before
		// any network call.
		if (request.contains("server_request_info")) {
			CombineRequestInfo serverRequestInfo = (CombineRequestInfo) request
					.getParcelable("server_request_info");
			if (serverRequestInfo != null
					&& serverRequestInfo.combineRequestInfos != null
					&& serverRequestInfo.combineRequestInfos.size() != 0) {
				try {
					ArrayList<CombineRequest> combineRequests = serverRequestInfo.combineRequestInfos;
					for (CombineRequest request2 : combineRequests) {
						JSONObject params = null;
						// Empty params or pageInfo are sent as null, not as an empty object.
						// Invalid JSON in either one aborts the whole batch with DataException.
						if (!TextUtils.isEmpty(request2.requestParams)) {
							params = new JSONObject(request2.requestParams);
						}
						JSONObject pageInfo = null;
						if (!TextUtils.isEmpty(request2.pageInfo)) {
							pageInfo = new JSONObject(request2.pageInfo);
						}
						// Entries are added in list order; each carries its alias, its URI, its
						// parsed params and its page info.
						combineRequestList.put(NetUrlHelper.buildRequest(
								request2.requestAlias, request2.requestURI,
								params, pageInfo));
					}
					body.setData(combineRequestList);
					// Only the "serial" mode adds an option object; any other mode sends the batch
					// without one.
					if (serverRequestInfo.combineMode.equals("serial")) {
						body.setOption(CombineRequestInfo.getCombineModeObject(serverRequestInfo.combineMode));
					}
					cachedRequest.setBody(body.toString());
				} catch (JSONException e) {
					Logger.error(e);
					throw new DataException("build combine request list error:"
							+ e.getMessage());
				}
			} else {
				throw new DataException(
						"param server_request_info is null or serverRequestInfos is null or serverRequestInfos's size is 0.");
			}
		} else {
			throw new DataException("request does not contains params server_request_info.");
		}
		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = cachedRequest.connect();
		return handleResponse(request, response.body);
	}

	/**
	 * @see cn.brivovia.game9.net.operation.NetOperation#parseResponse(cn.brivovia.game9.net.model.NetResponse)
	 */
	@Override
	protected Bundle parseResponse(NetResponse response)
			throws DataException {
		// The broadcast happens before subclass parsing, so it is sent even if
		// parseCombinedResponse then throws.
		notifyAccountChange(response);
		return parseCombinedResponse(response);
	}

	/**
	 * Does nothing for a null or failed response or a null data object. Otherwise the data is cast
	 * to JSONObject, and UserCenterInfo is parsed from the whole batch result.
	 */
	private void notifyAccountChange(NetResponse response) {
		if (response == null) {
			return;
		}
		if (!response.isSuccess()) {
			return;
		}
		JSONObject responseJson = (JSONObject)response.getData();
		if (responseJson == null) {
			return;
		}
		UserCenterInfo userCenterInfo = UserCenterInfo.parse(responseJson);
		// The message type is the ACCOUNT_INFO_CHANGE ordinal, so the receiving side must decode
		// ordinals with the same EventType order.
		BackProcMessenger.sendMessage(EventType.ACCOUNT_INFO_CHANGE.ordinal(), userCenterInfo);
	}

	/**
	 * 解析组合请求的返回响应。
	 */
	protected abstract Bundle parseCombinedResponse(
			NetResponse response) throws DataException;

}
