/*
 * Receives calls from other processes for the background-process store and game info, picks each
 * call by its transaction number, and hands it to the abstract IBackProcProxy methods that a
 * subclass supplies. The constructor registers the object under DESCRIPTOR, so asInterface gives
 * same-process callers the object itself and wraps remote binders in BackProcProxy. In onTransact
 * every case checks the interface token, reads its arguments in a fixed order, calls the method,
 * then writes the no-exception header followed by any result.
 */
package cn.brivovia.game9.module.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;

import java.util.Map;

/**
 * 实现IBackProcProxy接口提供后台进程实际的本地调用函数，以便IBackProcProxy的proxy代理向后台进程请求各处调用。
 * 
 */
public abstract class BackProcProxyStub extends Binder implements IBackProcProxy {
	/**
	 * Interface token: onTransact checks that each incoming call carries it, and the
	 * INTERFACE_TRANSACTION query replies with it, so the calling side must write exactly this
	 * string.
	 */
	private static final String DESCRIPTOR = "cn.brivovia.game9.module.ipc.IBackProcProxy";
	/**
	 * Transaction codes. onTransact chooses the case by number alone, so the sending side must use
	 * the same values and each number must stay unique; the order of cases in the switch does not
	 * matter.
	 */
	static final int TRANSACTION_getAll = 1;
	static final int TRANSACTION_getInstalledGameInfo = 2;
	static final int TRANSACTION_putString = 3;
	static final int TRANSACTION_getString = 4;
	static final int TRANSACTION_putInt = 5;
	static final int TRANSACTION_getInt = 6;
	static final int TRANSACTION_putLong = 7;
	static final int TRANSACTION_getLong = 8;
	static final int TRANSACTION_putBoolean = 9;
	static final int TRANSACTION_getBoolean = 10;
	static final int TRANSACTION_putFloat = 11;
	static final int TRANSACTION_getFloat = 12;
	static final int TRANSACTION_clear = 13;
	static final int TRANSACTION_flush = 14;
	static final int TRANSACTION_isReady = 15;
	static final int TRANSACTION_remove = 16;
	static final int TRANSACTION_fetchString = 17;
	static final int TRANSACTION_setInt = 18;
	static final int TRANSACTION_fetchInt = 19;
	static final int TRANSACTION_setString = 20;
	static final int TRANSACTION_fetchStringOr = 21;
	static final int TRANSACTION_setBoolean = 22;
	static final int TRANSACTION_fetchBoolean = 23;
	static final int TRANSACTION_fetchLong = 24;
	static final int TRANSACTION_setLong = 25;
	static final int TRANSACTION_getUserCenterInfo = 26;
	static final int TRANSACTION_putUserCenterInfo = 27;

	public BackProcProxyStub() {
		// Registers this as the local implementation for DESCRIPTOR, which is what lets
		// queryLocalInterface in asInterface find it inside the same process.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * 将Binder对象转换成IBackProcProxy接口，在同一进程则本地返回，否则返回跨进程代理
	 */
	public static IBackProcProxy asInterface(IBinder obj) {
		// A null binder gives null, so callers must check the result before use.
		if (obj == null) {
			return null;
		}
		// In the process that created the stub this finds the object itself, and calls then skip
		// parceling entirely; otherwise the query yields nothing and the binder is wrapped in a
		// new BackProcProxy.
		IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof IBackProcProxy) {
			return (IBackProcProxy) iin;
		}
		return new BackProcProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Each case keeps the same order: enforceInterface, which throws SecurityException on a
		// token mismatch; then argument reads in the exact order the caller wrote them; then the
		// call; then writeNoException before any result, because the reading side expects the
		// exception header first. Returning true marks the code as handled.
		switch (code) {
		// Answers the standard interface-name query without calling the implementation.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_getAll: {
			data.enforceInterface(DESCRIPTOR);
			Map result = this.getAll();
			reply.writeNoException();
			// Written with Parcel.writeMap, so every key and value must be a type Parcel can
			// marshal, or the write throws.
			reply.writeMap(result);
			return true;
		}
		case TRANSACTION_getString: {
			data.enforceInterface(DESCRIPTOR);
			// Key first, default second; both are strings, so reading them swapped would look up
			// the default as a key.
			String _arg0 = data.readString();
			String _arg1 = data.readString();
			String _result = this.getString(_arg0, _arg1);
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case TRANSACTION_putString: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			String _arg1 = data.readString();
			this.putString(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getInt: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			int _arg1 = data.readInt();
			int _result = this.getInt(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case TRANSACTION_putInt: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			int _arg1 = data.readInt();
			this.putInt(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getLong: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			long _arg1 = data.readLong();
			long _result = this.getLong(_arg0, _arg1);
			reply.writeNoException();
			reply.writeLong(_result);
			return true;
		}
		case TRANSACTION_putLong: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			long _arg1 = data.readLong();
			this.putLong(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getBoolean: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			// Booleans travel as ints: any non-zero value reads as true, and results go back as 1
			// or 0.
			boolean _arg1 = (0 != data.readInt());
			boolean _result = this.getBoolean(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_putBoolean: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			boolean _arg1 = (0 != data.readInt());
			this.putBoolean(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getFloat: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			float _arg1 = data.readFloat();
			float _result = this.getFloat(_arg0, _arg1);
			reply.writeNoException();
			reply.writeFloat(_result);
			return true;
		}
		case TRANSACTION_putFloat: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			float _arg1 = data.readFloat();
			this.putFloat(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_clear: {
			data.enforceInterface(DESCRIPTOR);
			this.clear();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_flush: {
			data.enforceInterface(DESCRIPTOR);
			this.flush();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isReady: {
			data.enforceInterface(DESCRIPTOR);
			boolean _result = this.isReady();
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_remove: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			this.remove(_arg0);
			reply.writeNoException();
			return true;
		}
		// Only a key is read here, unlike fetchStringOr, which reads a second string as the
		// fallback.
		case TRANSACTION_fetchString: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();

			String _result = this.fetchString(_arg0);
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		case TRANSACTION_setString: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			String _arg1 = data.readString();

			this.setString(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		// Same layout as getString: key, then fallback string.
		case TRANSACTION_fetchStringOr: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			String _arg1 = data.readString();

			String _result = this.fetchStringOr(_arg0, _arg1);
			reply.writeNoException();
			reply.writeString(_result);
			return true;
		}
		// The fetch/set cases use the same parcel layout as the get/put cases: key first, then the
		// default or the value.
		case TRANSACTION_fetchInt: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			int _arg1 = data.readInt();
			int _result = this.fetchInt(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(_result);
			return true;
		}
		case TRANSACTION_setInt: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			int _arg1 = data.readInt();
			this.setInt(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_fetchBoolean: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			boolean _arg1 = (0 != data.readInt());
			boolean _result = this.fetchBoolean(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt(((_result) ? (1) : (0)));
			return true;
		}
		case TRANSACTION_setBoolean: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			boolean _arg1 = (0 != data.readInt());
			this.setBoolean(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_fetchLong: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			long _arg1 = data.readLong();
			long _result = this.fetchLong(_arg0, _arg1);
			reply.writeNoException();
			reply.writeLong(_result);
			return true;
		}
		case TRANSACTION_setLong: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			long _arg1 = data.readLong();
			this.setLong(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getUserCenterInfo: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			UserCenterInfo _result = this.getUserCenterInfo(_arg0);
			reply.writeNoException();
			// Nullable result: a leading 1 means the object's fields follow, and 0 means null with
			// nothing after it. For example, if getUserCenterInfo returns null, the reply holds
			// only the header and a single 0.
			if ((_result != null)) {
				reply.writeInt(1);
				// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a return
				// value, which a Parcelable may use to release resources once it has been written.
				_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_putUserCenterInfo: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			UserCenterInfo _arg1;
			// Mirror of the result encoding: a 1 before a UserCenterInfo and a 0 for null, so a
			// null from the caller reaches putUserCenterInfo as null.
			if ((0 != data.readInt())) {
				_arg1 = (UserCenterInfo) UserCenterInfo.CREATOR.createFromParcel(data);
			} else {
				_arg1 = null;
			}
			this.putUserCenterInfo(_arg0, _arg1);
			reply.writeNoException();
			return true;
		}
		// Same nullable encoding as getUserCenterInfo, with the package name as the only argument.
		case TRANSACTION_getInstalledGameInfo: {
			data.enforceInterface(DESCRIPTOR);
			String _arg0 = data.readString();
			InstalledGameInfo _result = this.getInstalledGameInfo(_arg0);
			reply.writeNoException();
			if ((_result != null)) {
				reply.writeInt(1);
				_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		}
		// Codes not matched above go to Binder.onTransact, which handles the framework's own codes
		// and reports unknown ones as not handled.
		return super.onTransact(code, data, reply, flags);
	}
}
