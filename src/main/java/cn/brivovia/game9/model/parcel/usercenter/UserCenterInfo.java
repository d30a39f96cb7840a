/*
 * Turns a combined server response, keyed by request type, into one aggregate of user-center
 * sections, and carries that aggregate across Android Parcels. parse looks up each section under
 * the string form of a RequestType ordinal and hands it to a parser for that section. Each such
 * parser checks the NetResponse envelope, parses its data payload again and copies known keys into
 * a new section object. writeToParcel and the Parcel constructor move the section objects as
 * nested Parcelables, and the static CREATOR rebuilds the aggregate. Any section may be null after
 * parsing or unparceling, so readers must check each one before use.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.lib.util.RequestType;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.net.model.NetResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterInfo implements Parcelable{
    
    public static final String KEY_PRIVILEGE_TYPE = "type";
    public static final String KEY_PRIVILEGE_MEMBER = "memberInfo";
    public static final int PRIVILEGE_MEMBER = 1;
    public static final int PRIVILEGE_COIN = 2;
    
    public UserInfo userInfo; // 用户基本信息
    public UserCheckInfo userCheckInfo; // 用户签到信息
    public UserUPointInfo userUPointInfo; // 用户U点信息
    public UserCoinInfo userCoinInfo; // 用户金币信息
    public UserMemberInfo userMemberInfo; // 用户会员信息
    public UserLevelInfo userLevelInfo;//用户等级信息
    public UserPrivilegeInfo userPrivilegeInfo; //可领取的礼包数
    public UserTaskInfo userTaskInfo;//任务的完成信息
    public UserAddressInfo userAddressInfo;//地址信息
    
    public UserCenterInfo(){
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each section is written with writeParcelable, which also records a null section so that
        // readParcelable returns null for it. This order must match the read order in the Parcel
        // constructor exactly, because Parcel data carries no field names.
        dest.writeParcelable(this.userInfo, 0);
        dest.writeParcelable(this.userCheckInfo, 0);
        dest.writeParcelable(this.userAddressInfo, 0);
        dest.writeParcelable(this.userCoinInfo, 0);
        dest.writeParcelable(this.userLevelInfo, 0);
        dest.writeParcelable(this.userUPointInfo, 0);
        dest.writeParcelable(this.userMemberInfo, 0);
        dest.writeParcelable(this.userPrivilegeInfo, 0);
        dest.writeParcelable(this.userTaskInfo, 0);
    }

    /**
     * Reads the sections in the same order writeToParcel wrote them, using each section class's
     * loader so that its CREATOR can be found. The constructor is package-private so that
     * UserCenterInfoCreator, in this package, can build instances.
     */
    UserCenterInfo(Parcel p) {
        this.userInfo = p.readParcelable(UserInfo.class.getClassLoader());
        this.userCheckInfo = p.readParcelable(UserCheckInfo.class.getClassLoader());
        this.userAddressInfo = p.readParcelable(UserAddressInfo.class.getClassLoader());
        this.userCoinInfo = p.readParcelable(UserCoinInfo.class.getClassLoader());
        this.userLevelInfo = p.readParcelable(UserLevelInfo.class.getClassLoader());
        this.userUPointInfo = p.readParcelable(UserUPointInfo.class.getClassLoader());
        this.userMemberInfo = p.readParcelable(UserMemberInfo.class.getClassLoader());
        this.userPrivilegeInfo = p.readParcelable(UserPrivilegeInfo.class.getClassLoader());
        this.userTaskInfo = p.readParcelable(UserTaskInfo.class.getClassLoader());
    }

    /**
     * Android looks up this static field named CREATOR by reflection when unparceling; without it,
     * reading a UserCenterInfo back from a Parcel fails.
     */
    public static final Creator CREATOR = new UserCenterInfoCreator();

    /**
     * Returns null only for a null argument. Otherwise it always returns an instance, and a
     * section in it is null where its key is absent, its value is not a JSON object, or the
     * section parser rejects it.
     */
    public static UserCenterInfo parse(JSONObject jObj){
        if(jObj == null){
            return null;
        }
        
        UserCenterInfo ucInfo = new UserCenterInfo();
        //user basic info
        JSONObject userBasicJObj = jObj.optJSONObject(String.valueOf(RequestType.GET_USER_INFO.ordinal()));
        ucInfo.userInfo = parseUserInfo(userBasicJObj);
        //user level info
        JSONObject userLevelJObj = jObj.optJSONObject(String.valueOf(RequestType.GET_USER_LEVEL_INFO.ordinal()));
        ucInfo.userLevelInfo = parseLevelInfo(userLevelJObj);
        //user member info
        JSONObject userMemberInfoJObj = jObj.optJSONObject(String.valueOf(RequestType.GET_USER_MEMBER_INFO.ordinal()));
        ucInfo.userMemberInfo = parseMemberInfo(userMemberInfoJObj);
        //user coin info
        JSONObject userCoinJObj = jObj.optJSONObject(String.valueOf(RequestType.GET_USER_COIN_INFO.ordinal()));
        ucInfo.userCoinInfo = parseCoinInfo(userCoinJObj);
        //user upoint info
        JSONObject userUPointJObj = jObj.optJSONObject(String.valueOf(RequestType.GET_USER_UPOINT_INFO.ordinal()));
        ucInfo.userUPointInfo = parseUPointInfo(userUPointJObj);
        //user check info
        JSONObject userCheckJObj = jObj.optJSONObject(String.valueOf(RequestType.GET_USER_CHECK_STATUS.ordinal()));
        ucInfo.userCheckInfo = parseCheckInfo(userCheckJObj);
        //user task info
        JSONObject userTaskJObj = jObj.optJSONObject(String.valueOf(RequestType.GET_USER_TASK_INFO.ordinal()));
        ucInfo.userTaskInfo = parseTaskInfo(userTaskJObj);
        //user privilege info
        JSONObject userRewardJObj = jObj.optJSONObject(String.valueOf(RequestType.GET_USER_PRIVILEGE_INFO.ordinal()));
        ucInfo.userPrivilegeInfo = parsePrivilegeInfo(userRewardJObj);
        return ucInfo;
    }
    
    /**
     * Null input, or a NetResponse that does not report success, yields null. The section object
     * is created only after the payload parses, so a JSONException also yields null. A missing
     * "count" key gives unGetPrivilege 0, because optInt falls back to 0.
     */
    public static UserPrivilegeInfo parsePrivilegeInfo(JSONObject jObj){
        if(jObj == null){
            return null;
        }
        
        NetResponse response = new NetResponse(jObj.toString());
        if(!response.isSuccess()) {
            return null;
        }
        
        UserPrivilegeInfo uPrivilegeInfo = null;
        try {
            // The payload is turned back into text and parsed again. Text that is not a JSON
            // object throws a JSONException, which is logged and leads to a null result.
            JSONObject uioJObj = new JSONObject(response.getData().toString());
            uPrivilegeInfo = new UserPrivilegeInfo();
            uPrivilegeInfo.unGetPrivilege = uioJObj.optInt(UserPrivilegeInfo.KEY_PROPERTY_COUNT_UNGOT);
        } catch (JSONException e) {
            Logger.error(e);
        }
        
        return uPrivilegeInfo;
    }
    
    /**
     * Only incompleteCount and totalTask are filled here, from "incompleteCount" and "total". Each
     * becomes 0 when its key is absent.
     */
    public static UserTaskInfo parseTaskInfo(JSONObject jObj){
        if(jObj == null){
            return null;
        }
        
        NetResponse response = new NetResponse(jObj.toString());
        if(!response.isSuccess()) {
            return null;
        }
        
        UserTaskInfo uTaskInfo = null;
        try {
            JSONObject uioJObj = new JSONObject(response.getData().toString());
            uTaskInfo = new UserTaskInfo();
            uTaskInfo.incompleteCount = uioJObj.optInt(UserTaskInfo.KEY_PROPERTY_INCOMPLETE_COUNT);
            uTaskInfo.totalTask = uioJObj.optInt(UserTaskInfo.KEY_PROPERTY_TOTAL_TASK);
        } catch (JSONException e) {
            Logger.error(e);
        }
        
        return uTaskInfo;
    }
    
    /**
     * checkIn becomes false when "checkIn" is missing or cannot be read as a boolean, because
     * optBoolean defaults to false.
     */
    public static UserCheckInfo parseCheckInfo(JSONObject jObj){
        if(jObj == null){
            return null;
        }
        
        NetResponse response = new NetResponse(jObj.toString());
        if(!response.isSuccess()) {
            return null;
        }
        
        UserCheckInfo uCheckInfo = null;
        try {
            JSONObject uioJObj = new JSONObject(response.getData().toString());
            uCheckInfo = new UserCheckInfo();
            uCheckInfo.checkIn = uioJObj.optBoolean("checkIn");
        } catch (JSONException e) {
            Logger.error(e);
        }
        
        return uCheckInfo;
    }
    
    /**
     * uPoint is kept as a string. optString turns a numeric "upoint" into its text form and gives
     * an empty string when the key is missing.
     */
    public static UserUPointInfo parseUPointInfo(JSONObject jObj){
        if(jObj == null){
            return null;
        }
        
        NetResponse response = new NetResponse(jObj.toString());
        if(!response.isSuccess()) {
            return null;
        }
        
        UserUPointInfo uUPointInfo = null;
        try {
            JSONObject uioJObj = new JSONObject(response.getData().toString());
            uUPointInfo = new UserUPointInfo();
            uUPointInfo.uPoint = uioJObj.optString("upoint");
        } catch (JSONException e) {
            Logger.error(e);
        }
        
        return uUPointInfo;
    }
    
    /**
     * coin is read with optInt, so a missing key gives 0 and a fractional number is cut down to an
     * int.
     */
    public static UserCoinInfo parseCoinInfo(JSONObject jObj){
        if(jObj == null){
            return null;
        }
        
        NetResponse response = new NetResponse(jObj.toString());
        if(!response.isSuccess()) {
            return null;
        }
        
        UserCoinInfo uCoinInfo = null;
        try {
            JSONObject uioJObj = new JSONObject(response.getData().toString());
            uCoinInfo = new UserCoinInfo();
            uCoinInfo.coin = uioJObj.optInt("coin");
        } catch (JSONException e) {
            Logger.error(e);
        }
        
        return uCoinInfo;
    }
    
    /**
     * Unwraps the envelope and then delegates to parseMemberJSON. If the payload fails to parse
     * again, the error is logged and null is returned.
     */
    public static UserMemberInfo parseMemberInfo(JSONObject jObj){
        
        if(jObj == null){
            return null;
        }
        
        NetResponse response = new NetResponse(jObj.toString());
        if(!response.isSuccess()) {
            return null;
        }
        
        UserMemberInfo ulInfo = null;
        try {
            JSONObject umiJObj = new JSONObject(response.getData().toString());
            ulInfo = parseMemberJSON(umiJObj);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return ulInfo;
    }
    
    /**
     * Makes no envelope check and works on an already unwrapped member object. Missing keys give 0
     * for grade and status and an empty string for the two validity dates.
     */
    public static UserMemberInfo parseMemberJSON(JSONObject umiJObj){
        
        if(umiJObj == null){
            return null;
        }
        UserMemberInfo ulInfo = new UserMemberInfo();
        ulInfo.grade = umiJObj.optInt(UserMemberInfo.KEY_PROPERTY_GRADE);
        ulInfo.validFrom = umiJObj.optString(UserMemberInfo.KEY_PROPERTY_VALID_FROM);
        ulInfo.validTo = umiJObj.optString(UserMemberInfo.KEY_PROPERTY_VALID_TO);
        ulInfo.status = umiJObj.optInt(UserMemberInfo.KEY_PROPERTY_STATUS);
        return ulInfo;
        
    }
    
    /**
     * Copies seven level fields. exp and nextLevelExpMin are read with optLong to match their long
     * type, and every missing key falls back to 0 or an empty string.
     */
    public static UserLevelInfo parseLevelInfo(JSONObject jObj){
        
        if(jObj == null){
            return null;
        }
        
        NetResponse response = new NetResponse(jObj.toString());
        if(!response.isSuccess()) {
            return null;
        }
        
        UserLevelInfo ulInfo = null;
        try {
            JSONObject uioJObj = new JSONObject(response.getData().toString());
            ulInfo = new UserLevelInfo();
            ulInfo.level = uioJObj.optInt(UserLevelInfo.KEY_PROPERTY_LEVEL);
            ulInfo.exp = uioJObj.optLong(UserLevelInfo.KEY_PROPERTY_EXP);
            ulInfo.coinForUpgrade = uioJObj.optInt(UserLevelInfo.KEY_PROPERTY_COIN_FOR_UPGRADE);
            ulInfo.levelIconUrl = uioJObj.optString(UserLevelInfo.KEY_PROPERTY_LEVEL_ICON_URL);
            ulInfo.nextLevelExpMin = uioJObj.optLong(UserLevelInfo.KEY_PROPERTY_NEXT_LEVEL_EXPMIN);
            ulInfo.levelUpProgress = uioJObj.optInt(UserLevelInfo.KEY_PROPERTY_LEVEL_UP_PROGRESS);
            ulInfo.levelName = uioJObj.optString(UserLevelInfo.KEY_PROPERTY_LEVEL_NAME);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return ulInfo;
    }
    
    /**
     * Here the fields sit one level deeper, under a "basic" object inside the payload. If that
     * object is missing, null is returned.
     */
    public static UserInfo parseUserInfo(JSONObject jObj){
        UserInfo userInfo = null;
        if(jObj == null){
            return userInfo;
        }

        NetResponse response = new NetResponse(jObj.toString());
        if(!response.isSuccess()) {
            return userInfo;
        }
        
        try {
            JSONObject uioJObj = new JSONObject(response.getData().toString()).optJSONObject("basic");
            if(uioJObj == null){
                return null;
            }
            userInfo = new UserInfo();
            // optInt returns 0 for a missing key, so userNameAuditStatus and gender become 0 here
            // even though a new UserInfo starts them at 1.
            userInfo.userName = uioJObj.optString(UserInfo.KEY_PROPERTY_USERNAME);
            userInfo.userNameAuditStatus = uioJObj.optInt(UserInfo.KEY_PROPERTY_USER_NAME_AUDIT_STATUS);
            userInfo.customAvatar = uioJObj.optString(UserInfo.KEY_PROPERTY_CUSTOMAVATAR);
            userInfo.sign = uioJObj.optString(UserInfo.KEY_PROPERTY_SIGN);
            userInfo.gender = uioJObj.optInt(UserInfo.KEY_PROPERTY_GENDER);
            userInfo.birthday = uioJObj.optString(UserInfo.KEY_PROPERTY_BIRTHDAY);
            userInfo.avatarModifyTime = uioJObj.optString(UserInfo.KEY_PROPERTY_AVATAR_MODIFY_TIME);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return userInfo;
    }
}
