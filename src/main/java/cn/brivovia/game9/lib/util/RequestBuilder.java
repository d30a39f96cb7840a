/*
 * Builds CombineRequest objects for user-related server calls and groups them into
 * CombineRequestInfo batches. buildRequest takes the alias from the RequestType ordinal and the
 * method name from getRequestUri. Each build*Combine method puts its write call first in the list,
 * when there is one, followed by reads of the affected user data, and marks the batch "serial".
 * Parameters are built as org.json objects, and a JSONException is only logged, so a batch is
 * still returned.
 */
package cn.brivovia.game9.lib.util;

import cn.brivovia.game9.model.pojo.CombineRequest;
import cn.brivovia.game9.model.pojo.CombineRequestInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.brivovia.game9.module.log.Logger;

public class RequestBuilder {

    /**
     * requestParams and pageInfo are stored as given, and every builder in this class passes a
     * null pageInfo.
     */
    public static CombineRequest buildRequest(
        RequestType type, String requestParams, String pageInfo) {
        CombineRequest req = new CombineRequest();
        // The alias is the ordinal as a decimal string, so CHECK_IN gives "8". Inserting or
        // reordering RequestType constants changes every later alias.
        req.requestAlias = String.valueOf(type.ordinal());
        req.requestURI = getRequestUri(type);
        req.requestParams = requestParams;
        req.pageInfo = pageInfo;
        return req;
    }

    /**
     * Each current constant has a case, so the empty string is reached only by a constant added
     * without one. A null type throws NullPointerException at the switch.
     */
    public static String getRequestUri(RequestType type) {
        switch (type) {
            case GET_USER_INFO:
                return "user.basic.getUserInfo";
            case GET_USER_LEVEL_INFO:
                return "user.basic.getUserLevelInfo";
            case GET_USER_MEMBER_INFO:
                return "user.basic.getUserMemberInfo";
            case GET_USER_COIN_INFO:
                return "user.account.getCoinInfo";
            case GET_USER_UPOINT_INFO:
                return "user.account.getUpointInfo";
            case GET_USER_CHECK_STATUS:
                return "user.checkins.getStatus";
            case GET_USER_TASK_INFO:
                return "user.task.stat";
            case GET_USER_PRIVILEGE_INFO:
                return "user.privilege.countUnGot";
            case CHECK_IN:
                return "user.checkins.checkIn";
            case ACTION_ADD:
                return "client.action.add";
            case UPLOAD_AVATAR:
                return "user.basic.updateAvatar";
            case UPDATE_USER_NAME:
                return "user.basic.updateUserName";
        }

        return "";
    }

    public static ArrayList buildUserInfoRequests() {
        // Eight reads with no parameters or page info, in RequestType order.
        ArrayList requests = new ArrayList();

        requests.add(buildRequest(RequestType.GET_USER_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_LEVEL_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_MEMBER_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_COIN_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_UPOINT_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_CHECK_STATUS, null, null));
        requests.add(buildRequest(RequestType.GET_USER_TASK_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_PRIVILEGE_INFO, null, null));

        return requests;
    }

    public static CombineRequestInfo buildCheckInCombine() {
        CombineRequestInfo requestInfo = new CombineRequestInfo();

        // Check-in comes first in the list, followed by the coin balance and check-in status
        // reads.
        ArrayList requests = new ArrayList();
        requests.add(buildRequest(RequestType.CHECK_IN, null, null));
        requests.add(buildRequest(RequestType.GET_USER_COIN_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_CHECK_STATUS, null, null));

        requestInfo.combineMode = "serial";
        requestInfo.combineRequestInfos = requests;

        return requestInfo;
    }

    public static CombineRequestInfo buildActionCombine(boolean requestServer, String action) {
        CombineRequestInfo requestInfo = new CombineRequestInfo();

        ArrayList requests = new ArrayList();
        // When requestServer is false, or if the JSON put fails, only the four reads are batched.
        // Example: the action "share" sends requestParams {"action":"share"}.
        if (requestServer) {
            try {
                JSONObject params = new JSONObject();
                params.put("action", action);
                requests.add(buildRequest(RequestType.ACTION_ADD, params.toString(), null));
            } catch (JSONException e) {
                Logger.log(e);
            }
        }

        requests.add(buildRequest(RequestType.GET_USER_LEVEL_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_COIN_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_PRIVILEGE_INFO, null, null));
        requests.add(buildRequest(RequestType.GET_USER_TASK_INFO, null, null));

        requestInfo.combineMode = "serial";
        requestInfo.combineRequestInfos = requests;

        return requestInfo;
    }

    public static CombineRequestInfo buildAvatarCombine(String fileName) {
        CombineRequestInfo requestInfo = new CombineRequestInfo();

        ArrayList requests = new ArrayList();

        JSONObject json = new JSONObject();

        // A failed put is only logged, and the still-empty object is sent as "{}".
        try {
            json.put("avatar", fileName);
        } catch (JSONException e) {
            Logger.log(e);
        }
        requests.add(buildRequest(RequestType.UPLOAD_AVATAR, json.toString(), null));
        requests.add(buildRequest(RequestType.GET_USER_INFO, null, null));

        requestInfo.combineMode = "serial";
        requestInfo.combineRequestInfos = requests;

        return requestInfo;
    }

    public static CombineRequestInfo buildUserNameCombine(String userName) {
        CombineRequestInfo requestInfo = new CombineRequestInfo();
        ArrayList requests = new ArrayList();
        JSONObject json = new JSONObject();
        // Follows the same pattern as the avatar batch: the update comes first, then a
        // GET_USER_INFO read, and a failed put sends "{}".
        try {
            json.put("userName", userName);
        } catch (JSONException e) {
            Logger.log(e);
        }

        requests.add(buildRequest(RequestType.UPDATE_USER_NAME, json.toString(), null));
        requests.add(buildRequest(RequestType.GET_USER_INFO, null, null));
        requestInfo.combineMode = "serial";
        requestInfo.combineRequestInfos = requests;
        return requestInfo;
    }
}
