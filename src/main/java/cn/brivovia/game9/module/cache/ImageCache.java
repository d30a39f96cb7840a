/*
 * Caches icons, sized by bitmap bytes, and keeps each drawable's cached flag in step with its
 * membership. A flag cleared elsewhere makes the next lookup drop that entry.
 */
package cn.brivovia.game9.module.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cn.brivovia.game9.biz.base.ui.RefCountedBitmapDrawable;

/**
 * 图标内存缓存，按位图字节数计算大小；放入/移出时更新Drawable的缓存引用计数
 */
public class ImageCache extends LruCache<String, RefCountedBitmapDrawable>
{
    public ImageCache(int maxBytes)
    {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, RefCountedBitmapDrawable value)
    {
        Bitmap bitmap = value.getBitmap();
        // Row bytes times height, e.g. 400 × 100 = 40000. A missing bitmap counts as 1, so sizes
        // stay positive.
        return bitmap == null ? 1 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, RefCountedBitmapDrawable oldValue,
            RefCountedBitmapDrawable newValue)
    {
        // Runs on eviction, removal, replacement and evictAll, so clear also marks every dropped
        // icon as uncached.
        oldValue.setCached(false);
    }

    /**
     * 返回仍可用的缓存图标，已回收的会被移除并返回null
     */
    public RefCountedBitmapDrawable getCachedIcon(String key)
    {
        RefCountedBitmapDrawable drawable = get(key);
        if (drawable != null && !drawable.isCached())
        {
            remove(key);
            return null;
        }
        return drawable;
    }

    public void putCachedIcon(String key, RefCountedBitmapDrawable drawable)
    {
        drawable.setCached(true);
        put(key, drawable);
    }

    public void clear()
    {
        evictAll();
    }
}
