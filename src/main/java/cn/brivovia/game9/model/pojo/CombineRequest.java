/*
 * Describes one request inside a combined call by name, alias, URI, parameter string and page
 * info. It is parceled as five strings in the order the Parcel constructor reads them, and hashed
 * over its non-empty fields.
 */
package cn.brivovia.game9.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class CombineRequest implements Parcelable {

  public String requestName;
  public String requestAlias;
  public String requestURI;
  public String requestParams;
  public String pageInfo;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(requestName);
    dest.writeString(requestAlias);
    dest.writeString(requestURI);
    dest.writeString(requestParams);
    dest.writeString(pageInfo);
  }

  public static final Creator<CombineRequest> CREATOR = new CombineRequestCreator();

  CombineRequest(Parcel in) {
    requestName = in.readString();
    requestAlias = in.readString();
    requestURI = in.readString();
    requestParams = in.readString();
    pageInfo = in.readString();
  }

  public CombineRequest() {
  }

  /**
   * Only non-empty fields enter the list, so positions shift. A request with just requestName "x"
   * hashes the same as one with just requestAlias "x", and a null field hashes the same as an
   * empty one.
   */
  @Override
  public int hashCode() {
    ArrayList<Object> o = new ArrayList<>();

    if (!TextUtils.isEmpty(requestName)) {
      o.add(requestName);
    }
    if (!TextUtils.isEmpty(requestAlias)) {
      o.add(requestAlias);
    }
    if (!TextUtils.isEmpty(requestURI)) {
      o.add(requestURI);
    }
    if (!TextUtils.isEmpty(requestParams)) {
      o.add(requestParams);
    }
    if (!TextUtils.isEmpty(pageInfo)) {
      o.add(pageInfo);
    }
    return o.hashCode();
  }
}
