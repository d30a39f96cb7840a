/*
 * Requests are identified by a cache key built from url, size and corner radius. loadImage and
 * load try the memory cache first; on a miss, request joins or starts the single LoadRequest for
 * that key, which runs on the pool, reads or downloads the url's file, decodes it, stores it in
 * memory and posts deliver. deliver hands the result to every callback gathered meanwhile. The
 * pending map is guarded by its own lock, and viewKeys lets ViewTarget ignore results meant for an
 * earlier url of a reused view.
 */
package cn.brivovia.game9.module.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.base.ui.RecyclingImageView;
import cn.brivovia.game9.biz.base.ui.RefCountedBitmapDrawable;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.lib.net.HttpClientFactory;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.util.BitmapUtils;
import cn.brivovia.game9.module.cache.ImageCache;
import cn.brivovia.game9.module.log.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Loads url images through the app's memory ImageCache, a file cache in GameUtil.getImageDir and
 * an HTTP fetch on the thread pool; results reach views and callbacks on the UI thread.
 */
public class ImageLoader {

    /** Loads in progress by cache key. */
    private static final HashMap<String, LoadRequest> pending = new HashMap<String, LoadRequest>();

    /** The cache key each view is waiting for, so a recycled view only shows its latest image. */
    private static final WeakHashMap<ImageView, String> viewKeys = new WeakHashMap<ImageView, String>();

    /**
     * Full-size image with no rounded corners.
     */
    public static void loadImage(ImageView view, String url, int defaultRes) {
        loadImage(view, url, 0, 0, 0f, defaultRes);
    }

    /**
     * Shows the image of url in view, decoded for width x height (0: full size) with rounded
     * corners when cornerRadius > 0; defaultRes shows while loading and when loading fails.
     */
    public static void loadImage(ImageView view, String url, int width, int height, float cornerRadius,
            int defaultRes) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Forgetting the view's key stops a load still running for its previous url from
            // replacing the default later.
            viewKeys.remove(view);
            showDefault(view, defaultRes);
            return;
        }
        // Each size and radius is loaded and cached separately: url "u" at 100x100 with radius 8
        // gives the key "u#100x100#8.0", while 0x0 with radius 0 gives "u#0x0#0.0".
        String key = cacheKey(url, width, height, cornerRadius);
        RefCountedBitmapDrawable cached = getCached(key);
        if (cached != null) {
            // A cache hit also forgets any earlier key, so an older load still in flight for this
            // view cannot overwrite the image shown now.
            viewKeys.remove(view);
            show(view, cached);
            return;
        }
        // The key is recorded before the request starts, so the ViewTarget created for it matches
        // when the result arrives.
        viewKeys.put(view, key);
        showDefault(view, defaultRes);
        request(url, key, width, height, cornerRadius, new ViewTarget(view, key));
    }

    /**
     * The cached image of url, or null after starting a load that reports to callback.
     */
    public static RefCountedBitmapDrawable load(String url, ImageCallback callback, int width, int height,
            float cornerRadius) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String key = cacheKey(url, width, height, cornerRadius);
        RefCountedBitmapDrawable cached = getCached(key);
        // On a hit the image is returned and the callback is never called; on a miss the result
        // comes only through the callback.
        if (cached == null) {
            request(url, key, width, height, cornerRadius, callback);
        }
        return cached;
    }

    /**
     * Drops the pending loads of url; their callbacks are not called.
     */
    public static void cancelLoad(String url) {
        if (url == null) {
            return;
        }
        // Every key of the url is cancelled, whatever its size or radius; taking it out of pending
        // means a later load of that key starts a new request instead of joining the cancelled
        // one.
        synchronized (pending) {
            Iterator<LoadRequest> iterator = pending.values().iterator();
            while (iterator.hasNext()) {
                LoadRequest request = iterator.next();
                if (url.equals(request.url)) {
                    request.cancelled = true;
                    iterator.remove();
                }
            }
        }
    }

    private static String cacheKey(String url, int width, int height, float cornerRadius) {
        return url + "#" + width + "x" + height + "#" + cornerRadius;
    }

    private static RefCountedBitmapDrawable getCached(String key) {
        ImageCache cache = BrivoViaClientApplication.getInstance().getImageCache();
        // Without an ImageCache every load goes to the pool and results are not kept in memory.
        return cache == null ? null : cache.getCachedIcon(key);
    }

    private static void request(String url, String key, int width, int height, float cornerRadius,
            ImageCallback callback) {
        synchronized (pending) {
            // A second caller for a load in flight only adds its callback, and the same callback
            // object is never added twice.
            LoadRequest request = pending.get(key);
            if (request == null) {
                request = new LoadRequest(url, key, width, height, cornerRadius);
                pending.put(key, request);
                request.callbacks.add(callback);
                // The request is put in pending and started while the lock is held, so concurrent
                // callers for the key always find it.
                ThreadPools.runOnPool(request);
            } else if (!request.callbacks.contains(callback)) {
                request.callbacks.add(callback);
            }
        }
    }

    private static void showDefault(ImageView view, int defaultRes) {
        // With no default resource the view is cleared, so a reused view does not keep its
        // previous image.
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        } else {
            view.setImageDrawable(null);
        }
    }

    /**
     * RecyclingImageView counts its own displays; other views keep the bitmap from being recycled
     * while the cache drops it.
     */
    private static void show(ImageView view, RefCountedBitmapDrawable drawable) {
        if (!(view instanceof RecyclingImageView)) {
            drawable.setDisplayed(true);
        }
        view.setImageDrawable(drawable);
    }

    /** Runs on the UI thread with the result of a finished load (null when it failed). */
    static void deliver(LoadRequest request, RefCountedBitmapDrawable drawable) {
        List<ImageCallback> callbacks;
        synchronized (pending) {
            // The entry is removed only if it is still this request: after cancelLoad a newer
            // request may sit under the same key and must stay pending.
            if (pending.get(request.key) == request) {
                pending.remove(request.key);
            }
            if (request.cancelled) {
                return;
            }
            // Callbacks are copied under the lock and called outside it, so a callback may start
            // new loads without changing the list being walked.
            callbacks = new ArrayList<ImageCallback>(request.callbacks);
        }
        for (ImageCallback callback : callbacks) {
            if (drawable != null) {
                callback.onImageLoaded(request.url, drawable);
            } else {
                callback.onImageFailed(request.url, null);
            }
        }
    }

    /** Shows the loaded image in its view unless the view has moved on to another url. */
    static class ViewTarget implements ImageCallback {
        private final ImageView view;
        private final String key;

        ViewTarget(ImageView view, String key) {
            this.view = view;
            this.key = key;
        }

        @Override
        public void onImageLoaded(String url, android.graphics.drawable.Drawable drawable) {
            // A view given another url, or a cached image, since this target was made holds a
            // different key or none, and the result is ignored.
            if (key.equals(viewKeys.get(view))) {
                viewKeys.remove(view);
                // The cast holds because deliver passes only RefCountedBitmapDrawable results to
                // onImageLoaded.
                show(view, (RefCountedBitmapDrawable) drawable);
            }
        }

        @Override
        public void onImageFailed(String url, android.graphics.drawable.Drawable drawable) {
            if (key.equals(viewKeys.get(view))) {
                // On failure the default set by loadImage stays in place.
                viewKeys.remove(view);
            }
        }
    }

    /** Fetches (or reads from the file cache) and decodes one image on the pool. */
    static class LoadRequest implements Runnable {
        final String url;
        final String key;
        final int width;
        final int height;
        final float cornerRadius;
        final List<ImageCallback> callbacks = new ArrayList<ImageCallback>();
        /**
         * Set by cancelLoad under the lock and read on the pool thread without it, hence volatile.
         */
        volatile boolean cancelled;

        LoadRequest(String url, String key, int width, int height, float cornerRadius) {
            this.url = url;
            this.key = key;
            this.width = width;
            this.height = height;
            this.cornerRadius = cornerRadius;
        }

        @Override
        public void run() {
            RefCountedBitmapDrawable drawable = null;
            // A request cancelled before it runs skips the fetch but still posts deliver, which
            // then returns early; any exception leaves drawable null, so callbacks get
            // onImageFailed.
            if (!cancelled) {
                try {
                    drawable = decode(fetch());
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
            if (drawable != null) {
                ImageCache cache = BrivoViaClientApplication.getInstance().getImageCache();
                // The image is cached before delivery, so later loads find it even if this request
                // was cancelled while fetching.
                if (cache != null) {
                    cache.putCachedIcon(key, drawable);
                }
            }
            final RefCountedBitmapDrawable result = drawable;
            ThreadPools.post(new Runnable() {
                @Override
                public void run() {
                    deliver(LoadRequest.this, result);
                }
            });
        }

        /** The cached file of url, downloaded first when it is not on disk yet. */
        private File fetch() throws Exception {
            // The file name depends only on the url, so every size and radius of one url shares a
            // single downloaded file.
            File file = new File(GameUtil.getImageDir(BrivoViaClientApplication.getInstance()),
                    cn.brivovia.game9.lib.util.IoUtils.hash(url));
            // An empty file counts as missing and is fetched again.
            if (file.exists() && file.length() > 0) {
                return file;
            }
            // The body goes to a .tmp file and is renamed into place, so the cache name never
            // holds a partial download that the exists check would accept.
            File temp = new File(file.getPath() + ".tmp");
            HttpGet get = new HttpGet(url);
            InputStream in = null;
            OutputStream out = null;
            try {
                HttpResponse response = HttpClientFactory.getClient().execute(get);
                HttpEntity entity = response.getEntity();
                // Any status other than 200, or a response without a body, aborts the request and
                // fails the load.
                if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
                    get.abort();
                    throw new java.io.IOException("image fetch failed: " + response.getStatusLine());
                }
                in = entity.getContent();
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new java.io.IOException("cannot store " + file);
            }
            return file;
        }

        private RefCountedBitmapDrawable decode(File file) {
            String path = file.getPath();
            // Sampled decoding needs both sizes: 100x100 decodes sampled toward that size, while
            // 100x0 decodes the whole file at full size.
            Bitmap bitmap = width > 0 && height > 0
                    ? BitmapUtils.decodeSampledBitmapFromFile(path, width, height)
                    : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                // A file that does not decode is dropped so the next load fetches it again.
                file.delete();
                return null;
            }
            if (cornerRadius > 0f) {
                bitmap = BitmapUtils.createRoundCornerBitmap(bitmap, cornerRadius, width, height, true);
            }
            return new RefCountedBitmapDrawable(BrivoViaClientApplication.getInstance().getResources(), bitmap);
        }
    }
}
