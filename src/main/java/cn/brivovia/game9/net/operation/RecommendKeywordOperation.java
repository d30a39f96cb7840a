/*
 * Fetches recommended search keywords. One ad sub-request, under the module name inputKeywords, is
 * posted inside an array, and the matching entry in the reply is unpacked into
 * RecommendKeywordInfo parcels. buildAdRequest builds the sub-request, and fillKeywordBundle reads
 * the entry back by the same module name, so the two names must match. parseResponse throws
 * DataException when the whole reply fails, or when the entry is missing or unsuccessful.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.lib.datadroid.exception.ConnectionException;
import cn.brivovia.game9.lib.datadroid.exception.DataException;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.parcel.recommend.RecommendKeywordInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendKeywordOperation extends NetOperation {
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {
		final String url = NetUrlHelper.getUrl(request.getRequestPath());
		final CachedRequest giftListRequest = new CachedRequest(context, url, request);
		giftListRequest.setEncrypt(true);
		giftListRequest.setGzip(true);
		
		RequestBody body = NetUrlHelper.createRequestBody(context);
		JSONArray adsArray = new JSONArray();
		try {
			// Asks for type 402 on page 1 with 20 items and an empty order string. buildAdRequest
			// returns null when it fails, and that value is added to the array as it is.
			adsArray.put(this.buildAdRequest(
					402, "inputKeywords", 1, 20, ""));
			
			body.setData(adsArray);
		} catch (Exception e) {
			Logger.error(e);
		}
		
		giftListRequest.setBody(body.toString());

		cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = giftListRequest.connect();
		return handleResponse(request, response.body);
	}
	
	/**
	 * Pakage ad request , each request represents an ad banner
	 * 
	 * @return JSONObject, or <code>null</code> on failure
	 */
	private JSONObject buildAdRequest(int type, String moduleName, int pageNo, int pageSize, String orderString) {
		// Stays null if building the parameters or the page throws; the error is only logged.
		JSONObject requestObj = null;
		
		try {
			JSONObject paramObj = new JSONObject();
			paramObj.put("type", type);
			
			// Every request built here uses getTextPicList; only the type, module name and paging
			// vary.
			requestObj = NetUrlHelper.buildRequest(moduleName,
					"op.ad.adm.getTextPicList", 
					paramObj, 
					NetUrlHelper.buildPage(pageNo, pageSize, orderString));
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return requestObj;
	}

	@Override
	protected Bundle parseResponse(NetResponse responseJson) throws DataException {
		Bundle result = new Bundle();
		if (!responseJson.isSuccess()) {
			throw new DataException();
		}
		JSONObject data = (JSONObject)responseJson.getData();
		// The entry key inputKeywords must match the module name used in execute, and the data and
		// page keys are the names callers read from the Bundle.
		boolean success = fillKeywordBundle(
				data, result, 
				"inputKeywords", 
				"inputKeywordsData",
				"inputKeywordsPage"); 
		
		// success is false when the entry is missing, when it reports failure, or when an
		// exception occurs before the entry's status is checked.
		if (!success) {
			throw new DataException();
		}
		
		return result;
	}
	
	/**
	 * Fill keyword data into result bundle
	 * 
	 * @param json : Json object which contains a keyword entry.
	 * @param result : Result bundle.
	 * @param entryString : Entry name for specified keyword such as "inputKeywords".
	 * @param dataKey : Data key such as "inputKeywordsData".
	 * @param pageKey : Page key such as "inputKeywordsPage".
	 * @return If success, return <code>true</code>.
	 */
	private boolean fillKeywordBundle(JSONObject json, Bundle result, 
			String entryString, String dataKey, String pageKey) {
		boolean success = false;
		
		try {
			// The entry is itself a full response object with its own status, data and page, so it
			// is wrapped in a new NetResponse to read them.
			final JSONObject adsJson = json.optJSONObject(entryString);
			if (adsJson != null) {
				NetResponse adsResObj = new NetResponse(adsJson.toString());
				
				if (adsResObj.isSuccess()) {
					// success is set before the items are parsed. An exception while reading them
					// still returns true, but no keyword list is put in the Bundle.
					success = true;
					Object adsData = adsResObj.getData();
					// The entry's data is turned back into text and reparsed through IoUtils as an
					// object that holds an adms array and an adpId.
					String adsDataJson = adsData.toString();
					Logger.debug(adsDataJson);
					ArrayList<RecommendKeywordInfo> adsModelList = new ArrayList<RecommendKeywordInfo>();
					JSONObject adsListObj = IoUtils.parseJsonObject(adsDataJson);
					JSONArray filedDatas = IoUtils.getJSONArray(adsListObj, "adms");
					// adpId falls back to 0 when absent and is copied onto every keyword. For
					// example, adpId 7 with three adms gives three infos that all carry 7.
					int adsId = IoUtils.getInt(adsListObj, "adpId", 0);
					for (int i = 0; i < filedDatas.length(); ++i) {
						final JSONObject filedDataObj = IoUtils.getJSONObject(filedDatas, i);
						final RecommendKeywordInfo adsModel = RecommendKeywordInfo.parse(filedDataObj);
						adsModel.adpId = adsId;
	
						adsModelList.add(adsModel);
					}

					result.putParcelableArrayList(dataKey, adsModelList);
					// The page string is stored only when the entry carries page info.
					if (adsResObj.getPage() != null) {
						result.putString(pageKey, adsResObj.getPage().toString());
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return success;
	}
}
