/*
 * Holds a user's membership grade, validity dates and status, as parsed by
 * UserCenterInfo.parseMemberJSON. They move through a Parcel as int, string, string, int, and the
 * Parcel constructor must read them back in exactly that order.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

public class UserMemberInfo implements Parcelable{
    
    public static final String KEY_PROPERTY_GRADE = "grade";
    public static final String KEY_PROPERTY_VALID_FROM = "validFrom";
    public static final String KEY_PROPERTY_VALID_TO = "validTo";
    public static final String KEY_PROPERTY_STATUS = "status";
    
    public int grade = 0;
    public String validFrom = "";
    public String validTo = "";
    public int status = 0;
    
    public UserMemberInfo(){
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.grade);
        dest.writeString(this.validFrom);
        dest.writeString(this.validTo);
        dest.writeInt(this.status);
    }

    UserMemberInfo(Parcel p) {
        this.grade = p.readInt();
        this.validFrom = p.readString();
        this.validTo = p.readString();
        this.status = p.readInt();
    }

    /**
     * Android needs this static CREATOR to rebuild a UserMemberInfo from a Parcel.
     */
    public static final Creator CREATOR = new UserMemberInfoCreator();
}
