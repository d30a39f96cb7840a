/*
 * LRU cache of strings whose size limit counts two units per value character and ignores keys; for
 * example, a value of "hello" weighs 10.
 */
package cn.brivovia.game9.app;

import android.support.v4.util.LruCache;

final class StringWeightCache extends LruCache<String, String> {
    StringWeightCache(int i) {
        super(i);
    }

    @Override
    protected int sizeOf(String key, String value) {
        return weightOf(key, value);
    }

    protected int weightOf(String key, String value) {
        return value.length() * 2;
    }
}
