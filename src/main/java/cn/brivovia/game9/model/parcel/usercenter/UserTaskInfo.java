/*
 * Holds task completion counts, filled by UserCenterInfo.parseTaskInfo. They pass through a Parcel
 * as three ints in the order incompleteCount, incompleteExp, totalTask, and the Parcel constructor
 * must read them back the same way.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTaskInfo implements Parcelable{
    
    public static final String KEY_PROPERTY_INCOMPLETE_COUNT = "incompleteCount";
    public static final String KEY_PROPERTY_INCOMPLETE_EXP = "incompleteExp";
    public static final String KEY_PROPERTY_TOTAL_TASK = "total";
    
    public int incompleteCount = 0;
    public int incompleteExp = 0;
    public int totalTask = 0;
    /**
     * Static and not parceled, so the value is shared by all instances and is not carried by
     * Parcel copies.
     */
    public static boolean redPointClicked = false;
    
    public UserTaskInfo(){
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.incompleteCount);
        dest.writeInt(this.incompleteExp);
        dest.writeInt(this.totalTask);
    }

    UserTaskInfo(Parcel p) {
        this.incompleteCount = p.readInt();
        this.incompleteExp = p.readInt();
        this.totalTask = p.readInt();
    }

    public static final Creator CREATOR = new UserTaskInfoCreator();
}
