/*
 * Describes a request for the request service and can be written to and rebuilt from a Parcel.
 * Parameters sit in a Bundle behind typed put methods that return this for chaining. equals and
 * hashCode both rest on identity, which covers type, path and parameters but not the cache, retry
 * or id settings, so two requests differing only in those count as the same. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package cn.brivovia.game9.lib.datadroid.requestmanager;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A request for the request service: its type, path, typed parameters and cache settings.
 * Requests with the same type, path and parameters are equal; their hash code is the cache key.
 */
public final class Request implements Parcelable {

    private final int requestType;
    private String requestPath;
    private final Bundle params = new Bundle();
    private boolean memoryCacheEnabled = false;
    private boolean dataCacheEnabled = false;
    private int cacheTime = 0;
    /**
     * Defaults to 2 extra attempts; only the constructors set it, and it is carried through the
     * parcel.
     */
    private int retryTime = 2;
    /**
     * The three ids travel through the parcel but take no part in equals or hashCode.
     */
    private String requestId;
    private String groupId;
    private String callerId;

    public Request(int requestType) {
        this.requestType = requestType;
    }

    private Request(Parcel in) {
        requestType = in.readInt();
        requestPath = in.readString();
        // readBundle with this class's loader lets Parcelable parameter values be rebuilt; putAll
        // copies them into the final params field.
        params.putAll(in.readBundle(Request.class.getClassLoader()));
        // Booleans travel as ints, 1 for true, matching writeToParcel.
        memoryCacheEnabled = in.readInt() != 0;
        dataCacheEnabled = in.readInt() != 0;
        cacheTime = in.readInt();
        retryTime = in.readInt();
        requestId = in.readString();
        groupId = in.readString();
        callerId = in.readString();
    }

    public int getRequestType() {
        return requestType;
    }

    public String getRequestPath() {
        return requestPath;
    }

    public void setRequestPath(String requestPath) {
        this.requestPath = requestPath;
    }

    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public void setMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    /**
     * Whether a cached answer is also kept on disk, not only in memory.
     */
    public boolean isDataCacheEnabled() {
        return dataCacheEnabled;
    }

    public void setDataCacheEnabled(boolean enabled) {
        dataCacheEnabled = enabled;
    }

    /**
     * How long a cached answer stays fresh, in seconds.
     */
    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int seconds) {
        cacheTime = seconds;
    }

    /**
     * How many more attempts are made after a failed connection.
     */
    public int getRetryTime() {
        return retryTime;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public Request put(String name, String value) {
        params.putString(name, value);
        return this;
    }

    public Request put(String name, int value) {
        params.putInt(name, value);
        return this;
    }

    public Request put(String name, long value) {
        params.putLong(name, value);
        return this;
    }

    public Request put(String name, boolean value) {
        params.putBoolean(name, value);
        return this;
    }

    public Request put(String name, Parcelable value) {
        params.putParcelable(name, value);
        return this;
    }

    public boolean contains(String name) {
        return params.containsKey(name);
    }

    public String getString(String name) {
        return params.getString(name);
    }

    public int getInt(String name) {
        // Bundle.getInt returns 0 for a missing or non-int key, so getIntAsString gives "0"
        // instead of failing.
        return params.getInt(name);
    }

    public long getLong(String name) {
        return params.getLong(name);
    }

    public String getIntAsString(String name) {
        return String.valueOf(params.getInt(name));
    }

    public String getLongAsString(String name) {
        return String.valueOf(params.getLong(name));
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(String name) {
        // The caller picks T; a wrong type fails only where the result is used, not here.
        return (T) params.getParcelable(name);
    }

    /**
     * Type, path, then each parameter name and value in name order; a Parcelable value stands
     * by its parcelled bytes, so equal contents give equal keys.
     */
    private List<Object> identity() {
        List<Object> parts = new ArrayList<Object>();
        parts.add(requestType);
        parts.add(requestPath);
        // TreeSet sorts the names so the list does not depend on the Bundle's key order; a=1 and
        // b=2 put in either order give the same key.
        for (String name : new TreeSet<String>(params.keySet())) {
            Object value = params.get(name);
            // Parcelable values are compared by their marshalled bytes wrapped in a ByteBuffer,
            // whose equals and hashCode look at content, unlike a bare byte array.
            if (value instanceof Parcelable) {
                Parcel parcel = Parcel.obtain();
                parcel.writeParcelable((Parcelable) value, 0);
                value = ByteBuffer.wrap(parcel.marshall());
                // marshall has already copied the bytes out, so the Parcel can go back to the
                // pool.
                parcel.recycle();
            }
            parts.add(name);
            parts.add(value);
        }
        return parts;
    }

    @Override
    public int hashCode() {
        // Recomputed on every call; changing the path or parameters later changes the hash, so a
        // Request used as a map key must not be changed.
        return identity().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Request)) {
            return false;
        }
        // Equal identity lists mean the same type, path, and parameter names and values.
        return identity().equals(((Request) other).identity());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match Request(Parcel) exactly, since the parcel holds no field tags.
        out.writeInt(requestType);
        out.writeString(requestPath);
        out.writeBundle(params);
        out.writeInt(memoryCacheEnabled ? 1 : 0);
        out.writeInt(dataCacheEnabled ? 1 : 0);
        out.writeInt(cacheTime);
        out.writeInt(retryTime);
        out.writeString(requestId);
        out.writeString(groupId);
        out.writeString(callerId);
    }

    /**
     * Needed by Parcelable so a Parcel or Bundle can rebuild a Request through the private
     * constructor.
     */
    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
