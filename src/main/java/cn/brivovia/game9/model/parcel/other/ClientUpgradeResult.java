/*
 * Turns the upgrade reply into a record only when a download URL is present. It then parcels every
 * field in one fixed order, and the Parcel constructor reads them back in that same order.
 */
package cn.brivovia.game9.model.parcel.other;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A newer client offered by upgrade.html: where to get it and what to tell the user.
 */
public class ClientUpgradeResult implements Parcelable {

    public String versionName;
    public String description;
    public String appUrl;
    public boolean force;
    public long size;
    public String uploadTime;

    public ClientUpgradeResult() {
    }

    /**
     * Null when the reply offers no newer version (no "url").
     */
    public static ClientUpgradeResult parse(JSONObject json) {
        // The url decides whether an offer exists at all, so it is checked before anything else is
        // parsed. Callers must handle the null result. json itself must be non-null, since it is
        // dereferenced directly.
        String url = json.optString("url");
        if (url.length() == 0) {
            return null;
        }
        ClientUpgradeResult result = new ClientUpgradeResult();
        result.appUrl = url;
        result.versionName = json.optString("versionName");
        result.description = json.optString("description");
        // Missing keys fall back to defaults: force false, size 0 and empty strings. So
        // {"url":"u"} yields a non-forced offer of size 0.
        result.force = json.optBoolean("force");
        result.size = json.optLong("size");
        result.uploadTime = json.optString("uploadTime");
        return result;
    }

    ClientUpgradeResult(Parcel in) {
        versionName = in.readString();
        description = in.readString();
        appUrl = in.readString();
        // force travels as an int. writeToParcel writes 1 or 0, and any nonzero value reads back
        // as true.
        force = in.readInt() != 0;
        size = in.readLong();
        uploadTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the Parcel constructor exactly, or every later field is
        // misread.
        dest.writeString(versionName);
        dest.writeString(description);
        dest.writeString(appUrl);
        dest.writeInt(force ? 1 : 0);
        dest.writeLong(size);
        dest.writeString(uploadTime);
    }

    public static final Parcelable.Creator<ClientUpgradeResult> CREATOR = new Parcelable.Creator<ClientUpgradeResult>() {
        public ClientUpgradeResult createFromParcel(Parcel in) {
            return new ClientUpgradeResult(in);
        }

        public ClientUpgradeResult[] newArray(int size) {
            return new ClientUpgradeResult[size];
        }
    };
}
