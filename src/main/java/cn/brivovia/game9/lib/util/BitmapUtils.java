/*
 * Decodes, resizes, rounds, tints, rotates, crops, saves and recycles Android bitmaps through
 * static methods. The file decoders first read only the image bounds, derive a subsample factor
 * with calculateInSampleSize, then decode again with that factor. The transform methods accept an
 * isDispose flag that recycles the input once its pixels have been used, so a caller passing true
 * must drop its reference to the input. Several methods catch OutOfMemoryError, log it and return
 * null or the input instead of throwing. Most methods are static synchronized, so those calls
 * share one class lock.
 */
package cn.brivovia.game9.lib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.brivovia.game9.module.log.Logger;

public class BitmapUtils {

    /**
     * 保存一个bitmap到本地
     */
    public static void saveBitmap(Bitmap bitmap, String bitName) {
        // A failure to create the file is only printed, and opening the stream below is tried
        // anyway.
        File file = new File(bitName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // When the stream cannot be opened, the method returns silently and the caller gets no
        // sign that nothing was written.
        if (fOut == null) {
            return;
        }
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs options already filled by a bounds-only decode. Returns 1 when the image fits the
     * request, otherwise the smaller of the two rounded ratios. Example: a 1000x800 image
     * requested at 300x300 gives round(800/300)=3 and round(1000/300)=3, so 3. A 1200x400 image
     * gives a height ratio of 1 and a width ratio of 4, so 1.
     */
    public static int calculateInSampleSize(
        BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        Logger.log(
            "%s calculateInSampleSize: %d, %d, %d, %d", "Util#", reqWidth, reqHeight,
            width, height
                  );
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public synchronized static Bitmap decodeSampledBitmapFromResource(
        Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoder fills outWidth and outHeight without allocating
        // pixels, so this first call only measures the resource.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // The second decode reuses the same options, now with inSampleSize set and bounds-only
        // mode switched off.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public synchronized static Bitmap decodeSampledBitmapFromFile(
        String fileName, int reqWidth, int reqHeight) {
        // Stays null when the decode fails or runs out of memory, so callers must check the
        // result.
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            Logger.log(
                "%s decodeSampledBitmapFromFileName inSampleSize: %d", "Util#",
                options.inSampleSize
                      );
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFile(fileName, options);
        } catch (OutOfMemoryError e) {
            Logger.log(e);
        }
        return bitmap;
    }

    public synchronized static Bitmap decodeSampledAlpha8BitmapFromFile(
        String fileName, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            Logger.log(
                "%s decodeSampledBitmapFromFileName inSampleSize: %d", "Util#",
                options.inSampleSize
                      );
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // ALPHA_8 keeps only the alpha channel at one byte per pixel, so the colour data in
            // the file is dropped.
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            options.inPurgeable = true;
            options.inInputShareable = true;


            bitmap = BitmapFactory.decodeFile(fileName, options);
        } catch (OutOfMemoryError e) {
            Logger.log(e);
        }
        return bitmap;
    }

    public synchronized static Bitmap createRoundCornerBitmap(
        Bitmap bitmap, float radius, int width, int height, boolean isDispose) {
        // A zero target width or height means the source dimension is kept.
        if (width == 0) {
            width = bitmap.getWidth();
        }
        if (height == 0) {
            height = bitmap.getHeight();
        }
        Rect rect1;
        Rect rect2;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        rect1 = new Rect(0, 0, w, h);
        rect2 = new Rect(0, 0, width, height);
        Logger.log("%s createRoundCornerBitmap: %d,%d ", "Util#", w, h);
        Bitmap targetResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetResult);
        canvas.setDrawFilter(
            new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
            )
        );
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rectF = new RectF(rect2);
        // The rounded rectangle is drawn first as an opaque mask. Switching to SRC_IN then keeps
        // source pixels only where that mask lies, and drawBitmap scales the whole source (rect1)
        // into the target (rect2). Reordering these three steps loses the rounding.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect1, rect2, paint);
        // The input is recycled only after it has been drawn into the new bitmap.
        if (isDispose && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return targetResult;
    }

    /**
     * mode 为 1 时等比缩放至目标尺寸之内，为 0 时分别拉伸宽高，其他值不缩放。
     */
    public synchronized static Bitmap scaleBitmap(
        Bitmap bitmap, int width, int height, boolean isDispose, int mode) {
        Bitmap bitmapScaleTo = null;
        int orinWidth = bitmap.getWidth();
        int orinHeight = bitmap.getHeight();
        if (width == 0) {
            width = orinWidth;
        }
        if (height == 0) {
            height = orinHeight;
        }
        // Both factors stay 1 for modes other than 0 and 1, which gives a same-size copy.
        float w = 1, h = 1;
        if (mode == 1) {
            // Mode 1 takes the smaller factor so the whole image fits the target. Example: 400x200
            // into 100x100 gives 0.25 versus 0.5, so 0.25 and a 100x50 result. Mode 0 would give
            // 100x100.
            if (((float) width / orinWidth) < ((float) height / orinHeight)) {
                w = h = (float) width / orinWidth;
            } else {
                w = h = (float) height / orinHeight;
            }
        } else if (mode == 0) {
            w = (float) width / orinWidth;
            h = (float) height / orinHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(w, h);
        try {
            bitmapScaleTo = Bitmap.createBitmap(
                bitmap, 0, 0, orinWidth, orinHeight, matrix, true
                                               );
        } catch (OutOfMemoryError e) {
            Logger.log(e);
        }
        // createBitmap can hand back the source itself when the matrix changes nothing, so the
        // reference check keeps the result from being recycled.
        if (isDispose && bitmapScaleTo != bitmap) {
            bitmap.recycle();
        }
        return bitmapScaleTo;
    }

    public synchronized static Bitmap createRoundCornerAndMaskedBitmap(
        Bitmap bitmap, float radius, int colorOffset, int width, int height,
        boolean isDispose) {
        // Starts as the input, so an OutOfMemoryError during the work returns the input.
        Bitmap targetResult = bitmap;
        try {
            if (width == 0) {
                width = bitmap.getWidth();
            }
            if (height == 0) {
                height = bitmap.getHeight();
            }
            Rect rect1;
            Rect rect2;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            rect1 = new Rect(0, 0, w, h);
            rect2 = new Rect(0, 0, width, height);
            Logger.log("%s createRoundCornerAndMaskedBitmap: %d, %d", "Util#", w, h);
            Bitmap masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(masked);
            canvas.setDrawFilter(
                new PaintFlagsDrawFilter(
                    0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
                )
            );
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            RectF rectF = new RectF(rect2);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect1, rect2, paint);
            // The colour matrix adds colorOffset to red, green and blue and leaves alpha alone,
            // and the results clamp to 0-255. Example: an offset of -50 turns (200,100,30) into
            // (150,50,0).
            ColorMatrix cm = new ColorMatrix();
            cm.set(
                new float[] {
                    1, 0, 0, 0, colorOffset,
                    0, 1, 0, 0, colorOffset,
                    0, 0, 1, 0, colorOffset,
                    0, 0, 0, 1, 0
                }
                  );
            Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint1.setColorFilter(new ColorMatrixColorFilter(cm));
            // Redraws the rounded bitmap onto its own canvas through the filter, so the offset
            // applies to the pixels inside the rounded shape.
            canvas.drawBitmap(masked, 0, 0, paint1);
            if (isDispose && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            targetResult = masked;
        } catch (OutOfMemoryError e1) {
            Logger.log(e1);
        }
        return targetResult;
    }

    /**
     * Rotates by rotate degrees. createBitmap sizes the result to the rotated bounds, so 90
     * degrees swaps width and height. On OutOfMemoryError the input is returned.
     */
    public synchronized static Bitmap rotateBitmap(Bitmap bitmap, int rotate, boolean isDispose) {
        Bitmap result = bitmap;
        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            result = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true
                                        );
            if (isDispose && result != bitmap && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            Logger.log(e);
        }
        return result;
    }


    /**
     * Fits the bitmap to the size of rect. With isFitWidth, it scales to the width of rect while
     * keeping the aspect ratio, then cuts a centred band of the rect's height if the result is
     * taller: 600x800 into 300x200 becomes 300x400, then rows 100 to 300 are kept. Otherwise it
     * scales to the height of rect, or to its width when that would be too wide, and does not
     * crop: 600x800 becomes 150x200, while 800x400 gives a twidth of 400, which is over 300, so
     * the result is 300x150.
     */
    public synchronized static Bitmap cropBitmap(
        Rect rect, Bitmap bitmap, boolean isFitWidth, boolean isDispose) {
        if (bitmap == null) {
            return null;
        }
        int width = rect.width(), height = rect.height();
        Bitmap scaleBitMap = null;
        try {
            if (isFitWidth) {
                if (width != bitmap.getWidth()) {
                    scaleBitMap = Bitmap.createScaledBitmap(
                        bitmap, width,
                        (int) ((float) width / bitmap.getWidth() * bitmap.getHeight()),
                        true
                                                           );
                    if (isDispose && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } else {
                    scaleBitMap = bitmap;
                }
                // if cropping fails, the scaled bitmap is returned
                bitmap = scaleBitMap;
                if (scaleBitMap.getHeight() > height) {
                    bitmap = Bitmap.createBitmap(
                        scaleBitMap, 0, (scaleBitMap.getHeight() - height) / 2,
                        width, height
                                                );
                    // The scaled intermediate is recycled once the crop has been copied out of it.
                    if (isDispose && !scaleBitMap.isRecycled()) {
                        scaleBitMap.recycle();
                    }
                }
            } else {
                if (height != bitmap.getHeight()) {
                    int twidth = (int) ((float) height
                        / bitmap.getHeight()
                        * bitmap.getWidth());
                    if (twidth > width) {
                        float times = (float) width / bitmap.getWidth();
                        scaleBitMap = Bitmap.createScaledBitmap(
                            bitmap, width,
                            (int) (bitmap.getHeight() * times), true
                                                          );
                        // When times is 1, the scaled bitmap can be the input itself, so the input
                        // is not recycled in that case.
                        if (isDispose && times != 1 && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } else {
                        scaleBitMap = Bitmap.createScaledBitmap(bitmap, twidth, height, true);
                        if (isDispose && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    bitmap = scaleBitMap;
                }
            }
        } catch (OutOfMemoryError e) {

            Logger.log(e);
        }
        // After an OutOfMemoryError, this returns whichever bitmap was last assigned: the scaled
        // but uncropped bitmap, or the input.
        return bitmap;
    }

    /**
     * Null-safe and repeatable: it recycles only a bitmap that exists and is not already recycled.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


}
