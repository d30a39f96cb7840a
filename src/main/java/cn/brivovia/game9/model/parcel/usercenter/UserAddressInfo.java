/*
 * Holds a user's province and city, each as an id and a name, and carries them through Parcels in
 * the order id, name, id, name.
 */
package cn.brivovia.game9.model.parcel.usercenter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户地址信息
 */
public class UserAddressInfo implements Parcelable{
    /** 省id */
    public static final String KEY_PROPERTY_PROVINCEID="provinceId";

    /** 省名称 */
    public static final String KEY_PROPERTY_PROVINCE="province";

    /** 市id */
    public static final String KEY_PROPERTY_CITYID="cityId";

    /** 市名称 */
    public static final String KEY_PROPERTY_CITY="city";

    public int provinceId;  //省id

    public String province; //省名称

    public int cidyId;      //市id

    public String city;     //市名称



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null; Parcel.writeString records that, and readString gives null back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(provinceId);
        out.writeString(province);
        out.writeInt(cidyId);
        out.writeString(city);
    }

    public static final Parcelable.Creator CREATOR = new UserAddressInfoCreator();

    public UserAddressInfo() {};

    /**
     * Reads in the exact order writeToParcel writes, with ints and strings alternating; changing
     * one side without the other shifts every later field.
     */
    UserAddressInfo(Parcel in) {
        provinceId = in.readInt();
        province = in.readString();
        cidyId = in.readInt();
        city = in.readString();
    }
}
