/*
 * Receives one url's result; ImageLoader passes null as the drawable to onImageFailed.
 */
package cn.brivovia.game9.module.image;

import android.graphics.drawable.Drawable;

/**
 * Result of an ImageLoader.load call, delivered on the UI thread.
 */
public interface ImageCallback {
    void onImageLoaded(String url, Drawable drawable);

    void onImageFailed(String url, Drawable drawable);
}
