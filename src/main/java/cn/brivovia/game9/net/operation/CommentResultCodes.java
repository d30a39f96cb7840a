package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a score and comment for a game (createAddCommentScoreRequest) and returns the reply's code
 * and message under KEY_CODE and KEY_MESSAGE, whatever the code.
 */
public class CommentResultCodes extends NetOperation {

	public static final String gameId = "gameId";
	public static final String score = "score";
	public static final String content = "content";
	public static final String gameVersion = "gameVersion";
	public static final String type = "type";

	public static final String KEY_CODE = "code";
	public static final String KEY_MESSAGE = "msg";
	public static final int CODE_SUCCESS = 2000000;

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		cachedRequest.setEncrypt(true);
		cachedRequest.setGzip(true);
		RequestBody body = NetUrlHelper.createRequestBody(context);
		try {
			JSONObject data = new JSONObject();
			for (String key : new String[] { gameId, score, content, gameVersion, type }) {
				data.put(key, request.getString(key));
			}
			body.setData(data);
		} catch (JSONException e) {
			Logger.error(e);
		}
		cachedRequest.setBody(body.toString());
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (response.getJson() == null) {
			throw new DataException("bad comment reply");
		}
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CODE, response.getCode());
		bundle.putString(KEY_MESSAGE, response.getMsg());
		return bundle;
	}
}
