/*
 * Holds a user's basic profile, filled by UserCenterInfo.parseUserInfo. The fields travel through
 * a Parcel as strings and ints in a fixed order. getUserAvatarUrl builds an avatar address from
 * customAvatar and avatarModifyTime.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserInfo implements Parcelable{
    
    public static final String KEY_PROPERTY_USERNAME = "userName";
    public static final String KEY_PROPERTY_USER_NAME_AUDIT_STATUS = "userNameAuditStatus";
    public static final String KEY_PROPERTY_CUSTOMAVATAR = "customAvatar";
    public static final String KEY_PROPERTY_SIGN = "sign";
    public static final String KEY_PROPERTY_GENDER = "gender";
    public static final String KEY_PROPERTY_BIRTHDAY = "birthday";
    public static final String KEY_PROPERTY_AVATAR_MODIFY_TIME = "avatarModifyTime";
    
    public String userName = "";
    public int userNameAuditStatus=1;
    public String customAvatar = "";
    public String sign = "";
    public int gender = 1;
    public String birthday = "";
    public String avatarModifyTime = "";
    
    /**
     * Returns an empty string when customAvatar is null or empty. Otherwise it appends the
     * avatarModifyTime marker after "&" when the address already contains "?", and after "?" when
     * it does not. It then removes every space from the whole result.
     */
    public String getUserAvatarUrl(){
        
        if(TextUtils.isEmpty(customAvatar)){
            return "";
        }
        String url=null;
        if(customAvatar.contains("?")){
            url=customAvatar+"&avatarModifyTime"+avatarModifyTime;
        }else{
            url=customAvatar+"?avatarModifyTime"+avatarModifyTime;  
        }
        return url.replace(" ","");
    }
    
    public UserInfo(){
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeInt(this.userNameAuditStatus);
        dest.writeString(this.customAvatar);
        dest.writeString(this.sign);
        dest.writeInt(this.gender);
        dest.writeString(this.birthday);
        dest.writeString(this.avatarModifyTime);
    }

    UserInfo(Parcel p) {
        this.userName = p.readString();
        this.userNameAuditStatus = p.readInt();
        this.customAvatar = p.readString();
        this.sign = p.readString();
        this.gender = p.readInt();
        this.birthday = p.readString();
        this.avatarModifyTime = p.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild a UserInfo from a Parcel.
     */
    public static final Creator CREATOR = new UserInfoCreator();
}
