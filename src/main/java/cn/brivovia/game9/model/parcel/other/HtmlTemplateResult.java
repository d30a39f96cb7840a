/*
 * Parses the template-upgrade reply into a flag and a URL. It parcels them as an int followed by a
 * string.
 */
package cn.brivovia.game9.model.parcel.other;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Whether a newer page template package exists (upgrade_templates.html) and where to get it.
 */
public class HtmlTemplateResult implements Parcelable {

    public boolean upgrade;
    public String url;

    public HtmlTemplateResult() {
    }

    /**
     * Never returns null, but json must be non-null. A reply without these keys gives upgrade
     * false and an empty url, so callers should check upgrade before using url.
     */
    public static HtmlTemplateResult parse(JSONObject json) {
        HtmlTemplateResult result = new HtmlTemplateResult();
        result.upgrade = json.optBoolean("upgrade");
        result.url = json.optString("url");
        return result;
    }

    HtmlTemplateResult(Parcel in) {
        // Any nonzero int reads as true; writeToParcel only writes 1 or 0.
        upgrade = in.readInt() != 0;
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(upgrade ? 1 : 0);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<HtmlTemplateResult> CREATOR = new Parcelable.Creator<HtmlTemplateResult>() {
        public HtmlTemplateResult createFromParcel(Parcel in) {
            return new HtmlTemplateResult(in);
        }

        public HtmlTemplateResult[] newArray(int size) {
            return new HtmlTemplateResult[size];
        }
    };
}
