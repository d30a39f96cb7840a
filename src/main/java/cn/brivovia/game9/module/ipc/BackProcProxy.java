/*
 * Each method builds a request Parcel, sends it over the remote binder under a transaction code
 * from BackProcProxyStub and decodes the reply. args starts the request, call sends it and checks
 * for a remote exception, and the typed helpers read one value and recycle the reply. Request and
 * reply are pooled Parcels: call always recycles the request, and whoever receives the reply
 * recycles it in a finally block.
 */
package cn.brivovia.game9.module.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;

import java.util.Map;

/**
 * The calling side of BackProcProxyStub: writes each call into a Parcel under the stub's
 * transaction code and reads the reply in the order the stub writes it.
 */
class BackProcProxy implements IBackProcProxy {
    /**
     * Written first into every request as the interface token, ahead of the arguments.
     */
    private static final String DESCRIPTOR = "cn.brivovia.game9.module.ipc.IBackProcProxy";
    private final IBinder remote;

    BackProcProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * The caller appends arguments in the order the stub reads them, then hands the Parcel to
     * call, which recycles it.
     */
    private static Parcel args() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /**
     * When a method has a key, it is always the first argument after the token.
     */
    private static Parcel args(String key) {
        Parcel data = args();
        data.writeString(key);
        return data;
    }

    /** Sends the call and returns the reply positioned after its no-exception header. */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the call synchronous: it returns once the back process has written the
            // reply, and a dead remote process surfaces here as a RemoteException.
            this.remote.transact(code, data, reply, 0);
            // Rethrows an exception the stub wrote into the reply; otherwise it moves past the
            // header so typed reads start at the result.
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            // On failure no caller receives the reply, so it is recycled here; on success the
            // caller owns it.
            reply.recycle();
            throw e;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled on every path, so callers must not touch it after call.
            data.recycle();
        }
    }

    private void callVoid(int code, Parcel data) throws RemoteException {
        // A void call's reply holds only the exception header.
        call(code, data).recycle();
    }

    private String callString(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    /**
     * Serves both int and boolean results, since booleans come back as ints.
     */
    private int callInt(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private long callLong(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            return reply.readLong();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public Map getAll() throws RemoteException {
        Parcel reply = call(BackProcProxyStub.TRANSACTION_getAll, args());
        try {
            // Values are read with this class's loader so app classes among them can be rebuilt.
            return reply.readHashMap(getClass().getClassLoader());
        } finally {
            reply.recycle();
        }
    }

    @Override
    public String getString(String key, String defValue) throws RemoteException {
        Parcel data = args(key);
        // Arguments follow the signature order: key, then default value.
        data.writeString(defValue);
        return callString(BackProcProxyStub.TRANSACTION_getString, data);
    }

    @Override
    public void putString(String key, String value) throws RemoteException {
        Parcel data = args(key);
        data.writeString(value);
        callVoid(BackProcProxyStub.TRANSACTION_putString, data);
    }

    @Override
    public int getInt(String key, int defValue) throws RemoteException {
        Parcel data = args(key);
        data.writeInt(defValue);
        return callInt(BackProcProxyStub.TRANSACTION_getInt, data);
    }

    @Override
    public void putInt(String key, int value) throws RemoteException {
        Parcel data = args(key);
        data.writeInt(value);
        callVoid(BackProcProxyStub.TRANSACTION_putInt, data);
    }

    @Override
    public long getLong(String key, long defValue) throws RemoteException {
        Parcel data = args(key);
        data.writeLong(defValue);
        return callLong(BackProcProxyStub.TRANSACTION_getLong, data);
    }

    @Override
    public void putLong(String key, long value) throws RemoteException {
        Parcel data = args(key);
        data.writeLong(value);
        callVoid(BackProcProxyStub.TRANSACTION_putLong, data);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) throws RemoteException {
        Parcel data = args(key);
        // Booleans travel as ints: true writes 1, false writes 0, and any nonzero reply reads as
        // true.
        data.writeInt(defValue ? 1 : 0);
        return callInt(BackProcProxyStub.TRANSACTION_getBoolean, data) != 0;
    }

    @Override
    public void putBoolean(String key, boolean value) throws RemoteException {
        Parcel data = args(key);
        data.writeInt(value ? 1 : 0);
        callVoid(BackProcProxyStub.TRANSACTION_putBoolean, data);
    }

    @Override
    public float getFloat(String key, float defValue) throws RemoteException {
        Parcel data = args(key);
        data.writeFloat(defValue);
        // Read inline because there is no float helper.
        Parcel reply = call(BackProcProxyStub.TRANSACTION_getFloat, data);
        try {
            return reply.readFloat();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void putFloat(String key, float value) throws RemoteException {
        Parcel data = args(key);
        data.writeFloat(value);
        callVoid(BackProcProxyStub.TRANSACTION_putFloat, data);
    }

    @Override
    public void clear() throws RemoteException {
        // clear, flush and isReady carry nothing beyond the token.
        callVoid(BackProcProxyStub.TRANSACTION_clear, args());
    }

    @Override
    public void flush() throws RemoteException {
        callVoid(BackProcProxyStub.TRANSACTION_flush, args());
    }

    @Override
    public boolean isReady() throws RemoteException {
        return callInt(BackProcProxyStub.TRANSACTION_isReady, args()) != 0;
    }

    @Override
    public void remove(String key) throws RemoteException {
        callVoid(BackProcProxyStub.TRANSACTION_remove, args(key));
    }

    @Override
    public String fetchString(String key) throws RemoteException {
        // Sends only the key, without a default value.
        return callString(BackProcProxyStub.TRANSACTION_fetchString, args(key));
    }

    @Override
    public void setString(String key, String value) throws RemoteException {
        Parcel data = args(key);
        data.writeString(value);
        callVoid(BackProcProxyStub.TRANSACTION_setString, data);
    }

    @Override
    public String fetchStringOr(String key, String defValue) throws RemoteException {
        Parcel data = args(key);
        data.writeString(defValue);
        return callString(BackProcProxyStub.TRANSACTION_fetchStringOr, data);
    }

    @Override
    public int fetchInt(String key, int defValue) throws RemoteException {
        Parcel data = args(key);
        data.writeInt(defValue);
        return callInt(BackProcProxyStub.TRANSACTION_fetchInt, data);
    }

    @Override
    public void setInt(String key, int value) throws RemoteException {
        Parcel data = args(key);
        data.writeInt(value);
        callVoid(BackProcProxyStub.TRANSACTION_setInt, data);
    }

    @Override
    public boolean fetchBoolean(String key, boolean defValue) throws RemoteException {
        Parcel data = args(key);
        data.writeInt(defValue ? 1 : 0);
        return callInt(BackProcProxyStub.TRANSACTION_fetchBoolean, data) != 0;
    }

    @Override
    public void setBoolean(String key, boolean value) throws RemoteException {
        Parcel data = args(key);
        data.writeInt(value ? 1 : 0);
        callVoid(BackProcProxyStub.TRANSACTION_setBoolean, data);
    }

    @Override
    public long fetchLong(String key, long defValue) throws RemoteException {
        Parcel data = args(key);
        data.writeLong(defValue);
        return callLong(BackProcProxyStub.TRANSACTION_fetchLong, data);
    }

    @Override
    public void setLong(String key, long value) throws RemoteException {
        Parcel data = args(key);
        data.writeLong(value);
        callVoid(BackProcProxyStub.TRANSACTION_setLong, data);
    }

    @Override
    public UserCenterInfo getUserCenterInfo(String key) throws RemoteException {
        Parcel reply = call(BackProcProxyStub.TRANSACTION_getUserCenterInfo, args(key));
        try {
            // The reply leads with a presence flag: 0 gives null, anything else means a
            // UserCenterInfo follows, rebuilt through its CREATOR.
            return reply.readInt() != 0 ? (UserCenterInfo) UserCenterInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void putUserCenterInfo(String key, UserCenterInfo value) throws RemoteException {
        Parcel data = args(key);
        // Mirrors the reply format: a null value writes just 0, otherwise 1 followed by the
        // object's own fields.
        if (value != null) {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        callVoid(BackProcProxyStub.TRANSACTION_putUserCenterInfo, data);
    }

    @Override
    public InstalledGameInfo getInstalledGameInfo(String packageName) throws RemoteException {
        Parcel reply = call(BackProcProxyStub.TRANSACTION_getInstalledGameInfo, args(packageName));
        try {
            // Same presence flag as getUserCenterInfo: 0 gives null, otherwise an
            // InstalledGameInfo follows.
            return reply.readInt() != 0 ? (InstalledGameInfo) InstalledGameInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }
}
