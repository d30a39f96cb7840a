/*
 * Raw-typed LruCache that uses the default sizeOf, so its limit counts entries.
 */
package cn.brivovia.game9.app;

import android.support.v4.util.LruCache;

final class SizedLruCache extends LruCache {
    SizedLruCache(int i) {
        super(i);
    }
}
