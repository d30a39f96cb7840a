/*
 * Immutable holder. BufferPool compares expireTime with the current time in seconds, and the
 * entries it creates itself always use refresh mode 1.
 */
package cn.brivovia.game9.module.cache;

/**
 * 缓存条目：值、过期时间（秒）和刷新方式（1表示过期后仍可用，并由调用方刷新）
 */
public class CacheEntry
{
    public final String value;
    public final long expireTime;
    public final int refreshMode;

    public CacheEntry(String value, long expireTime, int refreshMode)
    {
        this.value = value;
        this.expireTime = expireTime;
        this.refreshMode = refreshMode;
    }
}
