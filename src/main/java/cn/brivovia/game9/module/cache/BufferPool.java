/*
 * Pairs an LRU memory map with the cache table. put writes to memory and, optionally, to the
 * table. get falls back to the table and copies hits into memory. getValue adds the expiry check
 * on top. Keys are used exactly as passed; makeKey only builds prefixed keys for callers to pass
 * in.
 */
package cn.brivovia.game9.module.cache;

import android.support.v4.util.LruCache;

import cn.brivovia.game9.model.db.CacheDao;
import cn.brivovia.game9.model.db.ServiceLocator;

/**
 * 两级缓存：内存（按值的字符数计算大小）+ 可选持久化到cache表（CacheDao）
 */
public class BufferPool
{
    private final LruCache<String, CacheEntry> memory;
    private String keyPrefix = "";

    public BufferPool(int maxSize)
    {
        memory = new LruCache<String, CacheEntry>(maxSize)
        {
            @Override
            protected int sizeOf(String key, CacheEntry entry)
            {
                // Counts two units per char plus one, so a null value still weighs 1 and "abc"
                // weighs 7. maxSize is measured in these units.
                return entry.value == null ? 1 : entry.value.length() * 2 + 1;
            }
        };
    }

    /**
     * 清理表中已过期的缓存
     */
    public void init()
    {
        getDao().deleteExpiredCache(0);
    }

    public void setKeyPrefix(String keyPrefix)
    {
        this.keyPrefix = keyPrefix;
    }

    public String makeKey(String key)
    {
        return keyPrefix + key;
    }

    /**
     * 保存缓存
     *
     * @param maxAge 存活时间（秒）
     * @param persist 是否同时写入数据库
     */
    public void put(String key, String value, int maxAge, boolean persist)
    {
        // In seconds, not ms: at 1000 s with maxAge 60, expireTime is 1060. Entries kept only in
        // memory can vanish on eviction even before that.
        long expireTime = System.currentTimeMillis() / 1000 + maxAge;
        memory.put(key, new CacheEntry(value, expireTime, 1));
        if (persist)
        {
            getDao().putCache(key, value, expireTime);
        }
    }

    /**
     * 取缓存条目，先查内存再查数据库；不检查是否过期，由调用方比较expireTime
     */
    public CacheEntry get(String key)
    {
        CacheEntry entry = memory.get(key);
        if (entry == null)
        {
            entry = getDao().getCache(key);
            if (entry != null)
            {
                // Promoting the row means the next lookup of this key skips the database.
                memory.put(key, entry);
            }
        }
        return entry;
    }

    /**
     * 取未过期的缓存值，没有或已过期时返回null
     */
    public String getValue(String key)
    {
        CacheEntry entry = get(key);
        // Expiry is strict: an entry whose expireTime equals the current second is still returned.
        if (entry == null || entry.expireTime < System.currentTimeMillis() / 1000)
        {
            return null;
        }
        return entry.value;
    }

    public void removeValue(String key)
    {
        memory.remove(key);
        getDao().deleteCache(key);
    }

    private static CacheDao getDao()
    {
        return (CacheDao) ServiceLocator.get(CacheDao.class);
    }
}
