/*
 * Loads an image from a content Uri at reduced resolution, then redraws it into a new bitmap of
 * the requested size. decodeFromUri reads the bounds, picks a sample size with calculateSampleSize
 * and decodes a subsampled bitmap. scaleBitmap then draws the rectangle from getSourceRect into
 * the one from getDestRect. CROP cuts out the centered part with the target aspect ratio and fills
 * the whole target; FIT keeps the whole image and shrinks the destination to the image's own
 * ratio.
 */
package cn.brivovia.game9.biz.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * 加载本地图片到内存，并对图片按比例裁减或缩放。
 * 裁减，会将图片按指定宽高比例截取一块，Bitmap要填满整个空间。
 * 缩放，会将图片长边缩放到指定的宽或者高，Bitmap不会超出空间。
 * 图片尺寸超出经计算得来的宽高时，为节省内存，会拉低Bitmap实际调整后呈现的质量。
 */
public class ImageDecoder {

    private static String TAG = ImageDecoder.class.getSimpleName();

    /**
     * 将本地图片读取到内存并缩放
     *
     * @param width   ，宽
     * @param height  ，高
     * @param mode    ，缩放方式
     * @return Bitmap
     */
    public static Bitmap loadScaled(Context context, Uri uri, int width, int height, ScaleMode mode) {
        // A null decode result, such as when the Uri cannot be opened, passes through scaleBitmap
        // and comes back as null.
        return scaleBitmap(
                decodeFromUri(context, uri, width, height, mode),
                width,
                height,
                mode
        );
    }

    /**
     * 将图像缩放到指定宽和高。
     * 当图像经指定宽高缩放后，超出空间时会调整显示的质量以节省内存。
     *
     * @return Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        Bitmap result = null;
        if (bitmap != null) {
            Rect src = getSourceRect(bitmap.getWidth(), bitmap.getHeight(), width, height, mode);
            Rect dst = getDestRect(bitmap.getWidth(), bitmap.getHeight(), width, height, mode);

            // The output size is the destination rectangle; ARGB_4444 uses two bytes per pixel,
            // half of ARGB_8888, at lower colour depth.
            result = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
        return result;
    }

    private static Rect getSourceRect(int bmpWidth, int bmpHeight, int width, int height, ScaleMode mode) {
        Rect src;
        if (mode == ScaleMode.CROP) {
            float wRatio = (float) width / (float) height;     // 指定宽高的比例
            float sRatio = (float) bmpWidth / (float) bmpHeight;             // 图像宽高的比例

            // Example: a 400x200 bitmap into 100x100 gives sRatio 2.0 > 1.0, so cropWidth is 200
            // and offset 100, taking the centered rectangle 100,0 to 300,200.
            if (sRatio > wRatio) {
                // 图像较宽，高度是限制
                int cropWidth = (int) (wRatio * bmpHeight);     // 要裁减的宽度
                int offset = (bmpWidth - cropWidth) / 2;        // 要裁减宽度的一半
                src = new Rect(offset, 0, offset + cropWidth, bmpHeight);
            } else {
                // 图像较高，宽是限制
                int cropHeight = (int) (bmpWidth / wRatio);
                // Example: a 200x400 bitmap into 100x100 gives cropHeight 200 and offset 100, so
                // rows 100 to 300 are kept.
                int offset = (bmpHeight - cropHeight) / 2;
                src = new Rect(0, offset, bmpWidth, offset + cropHeight);
            }
        } else {
            src = new Rect(0, 0, bmpWidth, bmpHeight);
        }
        return src;
    }

    private static Rect getDestRect(int bmpWidth, int bmpHeight, int width, int height, ScaleMode mode) {
        Rect dst;
        if (mode == ScaleMode.FIT) {
            float sRatio = (float) bmpWidth / (float) bmpHeight;
            float wRatio = (float) width / (float) height;
            // Example: a 400x200 bitmap into 100x100 gives sRatio 2.0, so the destination is
            // 100x50; a 200x400 bitmap gives 50x100.
            if (sRatio > wRatio) {
                // 图像较宽，控制宽度
                dst = new Rect(0, 0, width, (int) (width / sRatio));
            } else {
                // 图像较高，控制高度
                dst = new Rect(0, 0, (int) (sRatio * height), height);
            }
        } else {
            dst = new Rect(0, 0, width, height);
        }
        return dst;
    }

    public static Bitmap decodeFromUri(Context context, Uri uri, int width, int height, ScaleMode mode) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            // Decode just the bounds
            is = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight without allocating pixels; it spends the
            // stream, so the Uri is opened again for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            is = resolver.openInputStream(uri);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inTempStorage = new byte[16 * 1024];
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, width, height, mode);
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (FileNotFoundException e) {
            // A missing Uri is logged and null is returned.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取图片在经过按指定宽高缩放后，在Bitmap中的缩放比例，除以此值后超出指定空间会导致图像质量被降低。
     * @param bmpWidth ，图像宽度
     * @param bmpHeight ，图像高度
     * @param width ，指定宽度
     * @param height ，指定高度
     * @param mode ，缩放（适应）模式
     * @return int
     */
    public static int calculateSampleSize(int bmpWidth, int bmpHeight, int width, int height, ScaleMode mode) {
        int result;
        if (mode == ScaleMode.FIT) {
            // Integer division rounds down, so the sampled image stays at least target size on the
            // chosen side. FIT example: 4000x2000 into 100x100 is wider than the target, giving
            // 4000/100 = 40. An image smaller than the target gives 0, which the decoder treats as
            // 1.
            if (((float) bmpWidth / bmpHeight) > ((float) width / height)) {
                // 图像较宽，控制宽度
                result = bmpWidth / width;
            } else {
                // 图像较高，控制高度
                result = bmpHeight / height;
            }
        } else {
            // CROP uses the other side so the decoded image still covers the target after cutting:
            // the same 4000x2000 image gives 2000/100 = 20, keeping a height of at least 100.
            if (((float) bmpWidth / bmpHeight) > ((float) width / height)) {
                // 图像较宽，控制高度
                result = bmpHeight / height;
            } else {
                // 图像较高，控制宽度
                result = bmpWidth / width;
            }
        }
        return result;
    }
}
