package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.search.SearchAutoCompleteData;
import cn.brivovia.game9.net.cache.CachedRequest;
import cn.brivovia.game9.net.model.NetResponse;

import java.util.HashMap;

/**
 * Search suggestions for a typed keyword (autocomplete.html): the reply's "list" (a matching game
 * first, then words) is returned as SearchAutoCompleteData under RESULT_DATA.
 */
public class AutocompleteParams extends NetOperation {

	public static final String keyword = "keyword";
	public static final String RESULT_DATA = "autocompleteData";

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		CachedRequest cachedRequest = new CachedRequest(context, NetUrlHelper.getUrl(request.getRequestPath()), request);
		HashMap<String, String> query = new HashMap<String, String>();
		query.put(keyword, request.getString(keyword));
		cachedRequest.setParameters(query);
		return handleResponse(request, cachedRequest.connect().body);
	}

	@Override
	protected Bundle parseResponse(NetResponse response) throws DataException {
		if (response.getJson() == null) {
			throw new DataException("bad suggestion reply");
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable(RESULT_DATA, SearchAutoCompleteData.parse(response.getJson().optJSONArray("list")));
		return bundle;
	}
}
