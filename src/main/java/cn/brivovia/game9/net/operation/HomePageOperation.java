/*
 * Loads the whole home page in one call. Many sub-requests are packed into one JSON array, each
 * with a module name, a server method name, parameters and optional paging. The array is posted
 * encrypted and gzipped, and the reply is parsed into a HomePageData parcel. Any exception while
 * building, sending or handling the reply is logged and produces an empty Bundle, so execute never
 * throws. An unsuccessful reply also yields an empty Bundle.
 */
package cn.brivovia.game9.net.operation;

import android.content.Context;
import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.config.PrefKeys;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.model.parcel.home.HomePageData;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;
import cn.brivovia.game9.net.model.RequestBody;
import cn.brivovia.game9.net.cache.CachedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageOperation extends NetOperation {
	@Override
	public Bundle execute(Context context, Request request) {
		final String url = NetUrlHelper.getUrl(request.getRequestPath());
		final CachedRequest homePageRequest = new CachedRequest(context, url, request);
		homePageRequest.setGzip(true);
		homePageRequest.setEncrypt(true);

		RequestBody body = NetUrlHelper.createRequestBody(context);
		// modelArray collects one JSON object per page module, and all of them go to the server in
		// a single body.
		JSONArray modelArray = new JSONArray();
		
		// result is assigned on both the success path and the catch path, so execute always
		// returns a non-null Bundle.
		Bundle result;
		try {
			JSONObject navPanelParams = new JSONObject();
			// The navigation panel sends its type as the string "1", while every other type code
			// below is sent as an int.
			navPanelParams.put("type", "1");
			modelArray.put(NetUrlHelper.buildRequest("navPanel", "layout.navigation.getNavigationInfo", 
					navPanelParams, null));
			
			JSONObject activityParams = new JSONObject();
			activityParams.put("type", 100);
			
			// A stored activity id narrows the activity ad request. The default of 0 means no id
			// is stored, and then activityId is left out of the parameters entirely.
			int activityId = BrivoViaClientApplication.getInstance()
					.getPrefs().getInt(PrefKeys.activityId, 0);
			if (activityId != 0) {
				activityParams.put("activityId", activityId);
			}

			modelArray.put(NetUrlHelper.buildRequest("activityPanel", 
					"op.ad.adm.getActivityAd", 
					activityParams,
					null));
			
			JSONObject headPicsParams = new JSONObject();
			headPicsParams.put("type", 101);
			// Paged modules pass page number 1, a page size and an empty order string through
			// buildPage. Here size 1 asks for a single headline picture, against size 3 for the
			// headline words below.
			modelArray.put(NetUrlHelper.buildRequest("headlinesPics", 
					"op.ad.adm.getTextPicList", 
					headPicsParams,
					NetUrlHelper.buildPage(
							1, 
							1, 
							"")));			
			
			JSONObject headWordParams = new JSONObject();
			headWordParams.put("type", 102);
			modelArray.put(NetUrlHelper.buildRequest("headlinesWords", 
					"op.ad.adm.getTextPicList", 
					headWordParams,
					NetUrlHelper.buildPage(
							1, 
							3, 
							"")));
			
			JSONObject recIConsParams = new JSONObject();
			recIConsParams.put("type", 100);
			recIConsParams.put("hasAdm", true);
			// hasAdm is set only on the getGameList modules; the getTextPicList and
			// getEventGameList modules do not send it.
			modelArray.put(NetUrlHelper.buildRequest("dailyRecommendIcons", 
					"op.ad.adm.getGameList", 
					recIConsParams,
					NetUrlHelper.buildPage(
							1, 
							1, 
							""))); 
			
			JSONObject recWordParams = new JSONObject();
			recWordParams.put("type", 400);
			recWordParams.put("hasAdm", true);
			modelArray.put(NetUrlHelper.buildRequest("dailyRecommendWords", 
					"op.ad.adm.getGameList", 
					recWordParams,
					NetUrlHelper.buildPage(
							1, 
							3, 
							""))); 
			
			JSONObject hotPicParams = new JSONObject();
			// Hot game pictures and hot game icons each ask for 4 items, under different methods
			// and type codes.
			hotPicParams.put("type", 103);
			modelArray.put(NetUrlHelper.buildRequest("hotGamePics", 
					"op.ad.adm.getTextPicList", 
					hotPicParams,
					NetUrlHelper.buildPage(
							1, 
							4, 
							""))); 
			
            JSONObject hotIconParams = new JSONObject();
            hotIconParams.put("type", 101);
            hotIconParams.put("hasAdm", true);
            modelArray.put(NetUrlHelper.buildRequest("hotGameIcons", 
                    "op.ad.adm.getGameList", 
                    hotIconParams,
                    NetUrlHelper.buildPage(
                            1, 
                            4, 
                            ""))); 
            
            JSONObject newGameBrokeParam = new JSONObject();
            // The news list sends hasExtern as the int 1 rather than a boolean, and asks for 3
            // items.
            newGameBrokeParam.put("type", 1);
            newGameBrokeParam.put("hasExtern", 1);
            modelArray.put(NetUrlHelper.buildRequest("newGameBroke", 
                    "article.collection.getNewsList", 
                    newGameBrokeParam,
                    NetUrlHelper.buildPage(
                    		1,
                    		3,
                    		""))); 
            
            JSONObject newGameRankListParam = new JSONObject();
            // The three rank lists differ only in rankTag. Each asks for page 1 with 5 entries and
            // sets needSwitch to true.
            newGameRankListParam.put("rankTag", "xyrb");
            newGameRankListParam.put("needSwitch", true);
            modelArray.put(NetUrlHelper.buildRequest("newGameRankData", 
                    "game.categoryRank.getGameList", 
                    newGameRankListParam,
                    NetUrlHelper.buildPage(
                            1, 
                            5, 
                            ""))); 
            
            // A getServerInfo call with no params and no page follows each rank list and each
            // event list. buildRequest receives null for both arguments.
            modelArray.put(NetUrlHelper.buildRequest("newGameRankServerInfo", 
                    "client.basic.getServerInfo", 
                    null,
                    null)); 
            
            JSONObject newGameExpectListParam = new JSONObject();
            newGameExpectListParam.put("rankTag", "xyqdb");
            newGameExpectListParam.put("needSwitch", true);
            modelArray.put(NetUrlHelper.buildRequest("newGameExpectData", 
                    "game.categoryRank.getGameList", 
                    newGameExpectListParam,
                    NetUrlHelper.buildPage(
                            1, 
                            5, 
                            ""))); 
            
            modelArray.put(NetUrlHelper.buildRequest("newGameExpectServerInfo", 
                    "client.basic.getServerInfo", 
                    null,
                    null)); 

            JSONObject netGameRankListParam = new JSONObject();
            netGameRankListParam.put("rankTag", "wyrb");
            netGameRankListParam.put("needSwitch", true);
            modelArray.put(NetUrlHelper.buildRequest("netGameRankData", 
                    "game.categoryRank.getGameList", 
                    netGameRankListParam,
                    NetUrlHelper.buildPage(
                            1, 
                            5, 
                            ""))); 
            
            modelArray.put(NetUrlHelper.buildRequest("netameRankServerInfo", 
                    "client.basic.getServerInfo", 
                    null,
                    null)); 
            
            JSONObject openTestPicsParams = new JSONObject();
            openTestPicsParams.put("type", 100);
            // The event game lists share getEventGameList and differ only by type and size: type
            // 100 asks for 1 item, 101 for 4, and 102 for 4.
            modelArray.put(NetUrlHelper.buildRequest("openTestPics", 
                    "op.ad.adm.getEventGameList", 
                    openTestPicsParams,
                    NetUrlHelper.buildPage(
                            1, 
                            1, 
                            "")));
            
            JSONObject openTestIconsParams = new JSONObject();
            openTestIconsParams.put("type", 101);
            modelArray.put(NetUrlHelper.buildRequest("openTestIcons", 
                    "op.ad.adm.getEventGameList", 
                    openTestIconsParams,
                    NetUrlHelper.buildPage(
                            1, 
                            4, 
                            "")));
            
            modelArray.put(
            		NetUrlHelper.buildRequest(
                    "openTestServerInfo", 
                    "client.basic.getServerInfo", 
                    null,
                    null
            ));
            
            JSONObject openServerParams = new JSONObject();
            openServerParams.put("type", 102);
            modelArray.put(
            		NetUrlHelper.buildRequest("openServerInfo", 
            		"op.ad.adm.getEventGameList", 
            		openServerParams,
            		NetUrlHelper.buildPage(
            				1, 
            				4, "")));
            
            modelArray.put(
            		NetUrlHelper.buildRequest(
            				"openServerServerInfo",
            				"client.basic.getServerInfo",
            				null, null
            ));
			
			// The array becomes the body's data only after every module has been added. A
			// JSONException on any put skips sending entirely.
			body.setData(modelArray);
            
			homePageRequest.setBody(body.toString());
	
			cn.brivovia.game9.lib.datadroid.network.ConnectionResult response = homePageRequest.connect();
			result = handleResponse(request, response.body);
		} catch (Exception e) {
			// Build errors and errors from connect or handleResponse all end here. Either way the
			// caller gets a Bundle without homePageData, just as for an unsuccessful reply.
			Logger.error(e);
			result = new Bundle();
		}
		
		return result;
	}

    @Override
    protected Bundle parseResponse(NetResponse responseJson) {
        Bundle result = new Bundle();
        // Only a successful reply fills homePageData. Its data is cast to a JSON object before
        // HomePageData.parse reads it.
        if (responseJson.isSuccess()) {
            result.putParcelable("homePageData", HomePageData.parse((JSONObject) responseJson.getData()));
        }
        return result;
    }
}
