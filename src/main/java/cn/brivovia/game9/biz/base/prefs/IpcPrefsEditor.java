package cn.brivovia.game9.biz.base.prefs;

import android.content.SharedPreferences;
import android.os.RemoteException;

import cn.brivovia.game9.module.ipc.IBackProcProxy;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Collects the edits and applies them on commit: to the back process while it is connected, and
 * always to this process's own file as well, which is what is read when the back process is not
 * there.
 */
class IpcPrefsEditor implements SharedPreferences.Editor {
    private final SharedPreferences.Editor local;
    /** Pending edits in call order: {key, value}; a null key stands for clear(). */
    private final List<Object[]> edits = new ArrayList<Object[]>();
    private static final Object REMOVE = new Object();

    IpcPrefsEditor(IpcSharedPreferences prefs) {
        this.local = prefs.local.edit();
    }

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        this.local.putString(key, value);
        this.edits.add(new Object[] {key, value == null ? REMOVE : value});
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        this.local.putStringSet(key, values);
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        this.local.putInt(key, value);
        this.edits.add(new Object[] {key, Integer.valueOf(value)});
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        this.local.putLong(key, value);
        this.edits.add(new Object[] {key, Long.valueOf(value)});
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        this.local.putFloat(key, value);
        this.edits.add(new Object[] {key, Float.valueOf(value)});
        return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        this.local.putBoolean(key, value);
        this.edits.add(new Object[] {key, Boolean.valueOf(value)});
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        this.local.remove(key);
        this.edits.add(new Object[] {key, REMOVE});
        return this;
    }

    @Override
    public SharedPreferences.Editor clear() {
        this.local.clear();
        this.edits.add(new Object[] {null, null});
        return this;
    }

    @Override
    public boolean commit() {
        sendToBackProc();
        return this.local.commit();
    }

    @Override
    public void apply() {
        sendToBackProc();
        this.local.apply();
    }

    private void sendToBackProc() {
        IBackProcProxy proxy = IpcSharedPreferences.proxy();
        if (proxy == null) {
            this.edits.clear();
            return;
        }
        try {
            for (Object[] edit : this.edits) {
                String key = (String) edit[0];
                Object value = edit[1];
                if (key == null) {
                    proxy.clear();
                } else if (value == REMOVE) {
                    proxy.remove(key);
                } else if (value instanceof String) {
                    proxy.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    proxy.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    proxy.putLong(key, ((Long) value).longValue());
                } else if (value instanceof Float) {
                    proxy.putFloat(key, ((Float) value).floatValue());
                } else if (value instanceof Boolean) {
                    proxy.putBoolean(key, ((Boolean) value).booleanValue());
                }
            }
            proxy.flush();
        } catch (RemoteException e) {
            Logger.error(e);
        }
        this.edits.clear();
    }
}
