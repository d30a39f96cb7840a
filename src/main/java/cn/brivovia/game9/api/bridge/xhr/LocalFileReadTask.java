/*
 * Runnable that lets XhrRequest read a mapped local file on a pool thread by calling back into
 * readLocalFile with the cache key, cache, cache time and WebView captured at send time.
 */
package cn.brivovia.game9.api.bridge.xhr;

import android.webkit.WebView;

import cn.brivovia.game9.module.cache.BufferPool;

class LocalFileReadTask implements Runnable {
    final XhrRequest owner;
    final String cacheKey;
    final BufferPool cache;
    final int cacheTime;
    final WebView webView;

    LocalFileReadTask(XhrRequest owner, String cacheKey, BufferPool cache, int cacheTime, WebView webView) {
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.cache = cache;
        this.cacheTime = cacheTime;
        this.webView = webView;
    }

    @Override
    public void run() {
        owner.readLocalFile(cacheKey, cache, cacheTime, webView);

    }
}
