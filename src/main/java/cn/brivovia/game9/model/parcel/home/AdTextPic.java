/*
 * Parses one ad position reply into its id and its Adm list, and carries both across a Parcel.
 * parse copies the position id onto every parsed ad, replacing whatever Adm.parse set, and drops
 * entries that Adm.parse returns as null; a missing adpId reads as 0.
 */
package cn.brivovia.game9.model.parcel.home;

import android.os.Parcel;
import android.os.Parcelable;

import cn.brivovia.game9.model.parcel.game.base.Adm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ads of one text/picture ad position ("adms" of an op.ad.adm reply), each stamped with the
 * position id.
 */
public class AdTextPic implements Parcelable {

    public int adpId;
    public ArrayList adms;

    public AdTextPic() {
    }

    /**
     * Null for null input; adms is empty when the reply has none.
     */
    public static AdTextPic parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdTextPic result = new AdTextPic();
        result.adpId = json.optInt("adpId");
        result.adms = new ArrayList();
        JSONArray array = json.optJSONArray("adms");
        // The null check sits in the loop condition, so a reply without adms simply runs zero
        // times.
        for (int i = 0; array != null && i < array.length(); i++) {
            Adm adm = Adm.parse(array.optJSONObject(i));
            if (adm != null) {
                adm.adpId = result.adpId;
                result.adms.add(adm);
            }
        }
        return result;
    }

    AdTextPic(Parcel in) {
        adpId = in.readInt();
        // Reads in the order writeToParcel writes, the int and then the list; Adm's class loader
        // lets readArrayList rebuild the ads.
        adms = in.readArrayList(Adm.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adpId);
        dest.writeList(adms);
    }

    public static final Parcelable.Creator<AdTextPic> CREATOR = new Parcelable.Creator<AdTextPic>() {
        public AdTextPic createFromParcel(Parcel in) {
            return new AdTextPic(in);
        }

        public AdTextPic[] newArray(int size) {
            return new AdTextPic[size];
        }
    };
}
