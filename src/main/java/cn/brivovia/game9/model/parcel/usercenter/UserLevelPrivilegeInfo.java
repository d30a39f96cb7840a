/*
 * Groups one level's number and name with the privileges listed under it. parseLevelPrivilege
 * reads a raw JSON object with no envelope check and hands its "privileges" array to
 * UserPrivilegeInfo.parsePrivileges. In a Parcel, the array is written with writeParcelableArray
 * and read back into a typed array.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserLevelPrivilegeInfo implements Parcelable{
    
    public static final String KEY_LEVEL = "level";
    public static final String KEY_LEVEL_NAME = "levelName";
    
    public int level = 0;
    public String levelName;
    public UserPrivilegeInfo[]  privilegeInfoArr;
    
    public UserLevelPrivilegeInfo(){
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeString(this.levelName);
        dest.writeParcelableArray(this.privilegeInfoArr, flags);
    }

    UserLevelPrivilegeInfo(Parcel p) {
        this.level = p.readInt();
        this.levelName = p.readString();
        // readParcelableArray returns a Parcelable[], which cannot be cast as a whole to
        // UserPrivilegeInfo[], so the items are copied one by one. A null or empty array leaves
        // privilegeInfoArr null, so an empty array comes back as null after a round trip.
        Parcelable[] parcels = p.readParcelableArray(UserPrivilegeInfo.class.getClassLoader());
        int len = parcels == null ? 0 : parcels.length;
        if(len > 0){
            privilegeInfoArr = new UserPrivilegeInfo[len];
            for(int i = 0; i < len; i++){
                privilegeInfoArr[i] = (UserPrivilegeInfo)parcels[i];
            }
        }
    }

    public static final Creator CREATOR = new UserLevelPrivilegeInfoCreator();
    
    /**
     * Returns null only for null input. level defaults to 0 and levelName to an empty string when
     * their keys are missing, and privilegeInfoArr is null when "privileges" is absent or empty.
     */
    public static UserLevelPrivilegeInfo parseLevelPrivilege(JSONObject jObj){
        if(jObj == null){
            return null;
        }
      
        UserLevelPrivilegeInfo levelPrivilegeInfo = new UserLevelPrivilegeInfo();
        levelPrivilegeInfo.level = jObj.optInt(KEY_LEVEL);
        levelPrivilegeInfo.levelName = jObj.optString(KEY_LEVEL_NAME);
        levelPrivilegeInfo.privilegeInfoArr = UserPrivilegeInfo.parsePrivileges(jObj);
        
        return levelPrivilegeInfo;
    }
}
