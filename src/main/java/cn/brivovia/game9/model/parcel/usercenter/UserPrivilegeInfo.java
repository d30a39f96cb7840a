/*
 * Holds privilege data in two forms. One is a count of privileges not yet received, set by
 * UserCenterInfo.parsePrivilegeInfo. The other is a single privilege entry with an id and a name,
 * built by parsePrivileges for UserLevelPrivilegeInfo. All four instance fields go through a
 * Parcel in one fixed order.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.lib.util.IoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPrivilegeInfo implements Parcelable{
    
    public static final String KEY_PROPERTY_COUNT_UNGOT = "count";
    public static final String KEY_PRIVILEGE_ID = "privilegeId";
    public static final String KEY_PRIVILEGE_NAME = "privilegeName";
    public static final String KEY_PRIVILEGES = "privileges";
    
    public int unGetPrivilege = 0;
    public int level = 0;
    public int privilegeId;
    public String privilegeName;
    /**
     * Static, so the flag is shared by every instance and is not written to the Parcel; unparceled
     * copies do not carry it.
     */
    public static boolean redPointClicked = false;
    
    public UserPrivilegeInfo(){
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.unGetPrivilege);
        dest.writeInt(this.level);
        dest.writeInt(privilegeId);
        dest.writeString(this.privilegeName);
    }

    /**
     * Reads in the same int, int, int, string order that writeToParcel writes.
     */
    UserPrivilegeInfo(Parcel p) {
        this.unGetPrivilege = p.readInt();
        this.level = p.readInt();
        this.privilegeId = p.readInt();
        this.privilegeName = p.readString();
    }

    public static final Creator CREATOR = new UserPrivilegeInfoCreator();
    
    /**
     * Returns null when jObj is null or "privileges" is missing or empty. The result has one slot
     * per JSON item, and when IoUtils.getJSONObject returns null for an item, that slot stays
     * null. Only privilegeId and privilegeName are set, so unGetPrivilege and level stay 0.
     */
    public static UserPrivilegeInfo[] parsePrivileges(JSONObject jObj){
        JSONArray privilegeJArr = jObj != null ? jObj.optJSONArray(KEY_PRIVILEGES) : null;
        int len = privilegeJArr == null ? 0 : privilegeJArr.length();
        
        // The array is allocated only when len is positive, and the loop does not run when len is
        // 0. With three items where the second is not an object, the result is an entry, then
        // null, then an entry.
        UserPrivilegeInfo[] privilegeArr = len == 0 ? null : new UserPrivilegeInfo[len];
        for(int i =0; i < len; i++){
            JSONObject itemJObj = IoUtils.getJSONObject(privilegeJArr,i);
            if(itemJObj == null){
                continue;
            }
            
            UserPrivilegeInfo privilegeInfo = new UserPrivilegeInfo();
            privilegeInfo.privilegeId = itemJObj.optInt(KEY_PRIVILEGE_ID);
            privilegeInfo.privilegeName = itemJObj.optString(KEY_PRIVILEGE_NAME);
            
            privilegeArr[i] = privilegeInfo;
        }
        return privilegeArr;
    }
}
