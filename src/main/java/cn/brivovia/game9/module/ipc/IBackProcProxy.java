/*
 * Declares the calls the background process answers: typed key-value reads that take defaults,
 * typed writes, bulk getAll, clear, flush, remove and isReady, plus parcelable user-center and
 * installed-game records. BackProcProxyStub decodes each incoming call in onTransact and hands it
 * to these methods. Each method declares RemoteException because the call may cross a process
 * boundary.
 */
package cn.brivovia.game9.module.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;

import java.util.Map;

public interface IBackProcProxy extends IInterface {
	/**
	 * Raw Map with untyped entries; when sent across processes, every entry must be
	 * parcel-writable.
	 */
	public Map getAll() throws RemoteException;

	/**
	 * The get/put and fetch/set pairs share one wire layout: key first, then the default or the
	 * value.
	 */
	public String getString(String key, String defValue)
			throws RemoteException;

	public void putString(String key, String value) throws RemoteException;

	public int getInt(String key, int defValue) throws RemoteException;

	public void putInt(String key, int value) throws RemoteException;

	public long getLong(String key, long defValue) throws RemoteException;

	public void putLong(String key, long value) throws RemoteException;

	public boolean getBoolean(String key, boolean defValue)
			throws RemoteException;

	public void putBoolean(String key, boolean value) throws RemoteException;

	public float getFloat(String key, float defValue) throws RemoteException;

	public void putFloat(String key, float value) throws RemoteException;

	public void clear() throws RemoteException;

	public void flush() throws RemoteException;

	public boolean isReady() throws RemoteException;

	public void remove(String key) throws RemoteException;

	/**
	 * Takes no default, unlike fetchStringOr.
	 */
	public String fetchString(String key) throws RemoteException;

	public void setString(String key, String value) throws RemoteException;

	public String fetchStringOr(String key, String defValue)
			throws RemoteException;

	public int fetchInt(String key, int defValue) throws RemoteException;

	public void setInt(String key, int value) throws RemoteException;

	public boolean fetchBoolean(String key, boolean defValue)
			throws RemoteException;

	public void setBoolean(String key, boolean value) throws RemoteException;

	public long fetchLong(String key, long defValue) throws RemoteException;

	public void setLong(String key, long value) throws RemoteException;

	/**
	 * May return null; the stub sends a null as a single 0 marker.
	 */
	public UserCenterInfo getUserCenterInfo(String key) throws RemoteException;

	public void putUserCenterInfo(String key, UserCenterInfo value)
			throws RemoteException;

	/**
	 * Keyed by package name rather than by a store key; a null result is also sent as a 0 marker.
	 */
	public InstalledGameInfo getInstalledGameInfo(String packageName)
			throws RemoteException;
}
