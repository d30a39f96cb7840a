/*
 * An in-memory, thread-safe map with typed getters. Each getter falls back to the default when the
 * stored value has another type.
 */
package cn.brivovia.game9.module.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内的键值缓存（不持久化，不在进程间共享）
 */
public class KeyValueCache
{
    /**
     * ConcurrentHashMap rejects null keys, so every key passed to these methods must be non-null.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    /**
     * @param mainProcess 所属进程是否为主进程；每个进程各有一份
     */
    public KeyValueCache(boolean mainProcess)
    {
    }

    public void putBoolean(String key, boolean value)
    {
        values.put(key, Boolean.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        Object value = values.get(key);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : defValue;
    }

    public void putInt(String key, int value)
    {
        values.put(key, Integer.valueOf(value));
    }

    public int getInt(String key, int defValue)
    {
        Object value = values.get(key);
        // Type-checked rather than cast: after putLong("k", 5L), getInt("k", 0) returns 0, because
        // the stored value is a Long.
        return value instanceof Integer ? ((Integer) value).intValue() : defValue;
    }

    public void putLong(String key, long value)
    {
        values.put(key, Long.valueOf(value));
    }

    public long getLong(String key, long defValue)
    {
        Object value = values.get(key);
        return value instanceof Long ? ((Long) value).longValue() : defValue;
    }

    public void putString(String key, String value)
    {
        // Routed through putObject, so a null string removes the key instead of reaching the map.
        putObject(key, value);
    }

    public String getString(String key, String defValue)
    {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    /**
     * null表示删除该键
     */
    public void putObject(String key, Object value)
    {
        // ConcurrentHashMap throws NullPointerException on null values, so a null value has to
        // become a removal.
        if (value == null)
        {
            values.remove(key);
        }
        else
        {
            values.put(key, value);
        }
    }

    public Object getObject(String key)
    {
        return values.get(key);
    }
}
