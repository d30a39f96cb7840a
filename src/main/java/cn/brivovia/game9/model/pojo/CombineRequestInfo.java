/*
 * Groups CombineRequest items under a combine mode, which is parallel by default or serial. The
 * list is parceled with writeTypedList and rebuilt through CombineRequest.CREATOR. hashCode
 * combines the mode with the element hashes of the list.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CombineRequestInfo implements Parcelable {
  public static final String CONST_COMBINE_MODE = "combineMode";
  public static final String COMBINE_MODE_PARALLEL = "parallel";
  public static final String COMBINE_MODE_SERIAL = "serial";
  /**
   * The list is raw, but parceling needs every element to be a CombineRequest.
   */
  public ArrayList combineRequestInfos;
  public String combineMode = COMBINE_MODE_PARALLEL;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(combineRequestInfos);
    dest.writeString(combineMode);
  }

  public static final Creator<CombineRequestInfo> CREATOR = new CombineRequestInfoCreator();

  CombineRequestInfo(Parcel in) {
    combineRequestInfos = new ArrayList();
    in.readTypedList(combineRequestInfos, CombineRequest.CREATOR);
    combineMode = in.readString();
  }

  public CombineRequestInfo() {
    super();
  }

  /**
   * Returns 0 whenever the list is null, whatever the mode; otherwise it hashes the pair
   * [combineMode, list], which uses each CombineRequest.hashCode.
   */
  @Override
  public int hashCode() {
    int hash = 0;
    if (combineRequestInfos == null) {
      hash = 0;
    } else {
      ArrayList<Object> o = new ArrayList<>();
      o.add(combineMode);
      o.add(combineRequestInfos);
      hash = o.hashCode();
    }
    return hash;
  }

  /**
   * Builds a one-key object, for example {"combineMode":"serial"} from COMBINE_MODE_SERIAL.
   */
  public static JSONObject getCombineModeObject(String value) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put(CONST_COMBINE_MODE, value);
    return jsonObject;
  }
}
