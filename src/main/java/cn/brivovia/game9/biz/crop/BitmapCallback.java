/*
 * ZoomableImageView passes here the bitmap it stopped showing when it is given another one.
 */
package cn.brivovia.game9.biz.crop;

import android.graphics.Bitmap;

/**
 * Told of a bitmap the image view no longer shows.
 */
interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
