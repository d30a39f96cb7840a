/*
 * Holds a user's level data, filled by UserCenterInfo.parseLevelInfo and written to a Parcel field
 * by field. The Parcel constructor reads the same fields in the same order, each with the same
 * int, long or string width. Adding a field therefore means adding it at the same position in
 * both.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLevelInfo implements Parcelable{
    
    public static final String KEY_PROPERTY_LEVEL = "level";
    public static final String KEY_PROPERTY_EXP = "exp";
    public static final String KEY_PROPERTY_COIN_FOR_UPGRADE = "coinForUpgrade";
    public static final String KEY_PROPERTY_LEVEL_ICON_URL = "levelIconUrl";
    public static final String KEY_PROPERTY_NEXT_LEVEL_EXPMIN = "nextLevelExpMin";
    public static final String KEY_PROPERTY_LEVEL_UP_PROGRESS = "levelUpProgress";
    public static final String KEY_PROPERTY_LEVEL_NAME = "levelName";
    
    public int level = 0;
    public long exp = 0;
    public int coinForUpgrade = 0;
    public String levelIconUrl = "";
    public long nextLevelExpMin = 0;
    public int levelUpProgress = 0;
    public String levelName = "";
    
    public UserLevelInfo(){
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        // exp and nextLevelExpMin use writeLong. Reading either one with readInt on the other side
        // would shift every field that comes after it.
        dest.writeLong(this.exp);
        dest.writeInt(this.coinForUpgrade);
        dest.writeString(this.levelIconUrl);
        dest.writeLong(this.nextLevelExpMin);
        dest.writeInt(this.levelUpProgress);
        dest.writeString(this.levelName);
    }

    UserLevelInfo(Parcel p) {
        this.level = p.readInt();
        this.exp = p.readLong();
        this.coinForUpgrade = p.readInt();
        this.levelIconUrl = p.readString();
        this.nextLevelExpMin = p.readLong();
        this.levelUpProgress = p.readInt();
        this.levelName = p.readString();
    }

    /**
     * Android needs this static CREATOR to rebuild a UserLevelInfo from a Parcel.
     */
    public static final Creator CREATOR = new UserLevelInfoCreator();
}
