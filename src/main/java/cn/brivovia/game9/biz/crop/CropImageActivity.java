/*
 * Runs the crop screen. onCreate reads the shape and output Uri from the extras, decodes the input
 * upright and downsized, and hands it to the image view and CropSession. It then places a starting
 * CropBox. The done button cuts the box's area out of the bitmap, compresses it to JPEG on a pool
 * thread, then posts onSaved to set the result and finish. The saving flag ignores further taps
 * while a save runs, and onDestroy releases the session image and the view's bitmap.
 */
package cn.brivovia.game9.biz.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.brivovia.game9.R;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.module.log.Logger;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image of the intent's data Uri to the box the user sets (extras aspect_x/aspect_y fix
 * its shape) and writes it as JPEG to the "output" Uri. Result: RESULT_OK with the output Uri,
 * 0 when cancelled, 404 when the image can't be read or written.
 */
public class CropImageActivity extends ListenerActivity implements View.OnClickListener {
    /**
     * This code is returned when the input can't be decoded, no output Uri was given, or writing
     * the JPEG fails.
     */
    static final int RESULT_ERROR = 404;
    /** Longest side of the decoded image. */
    private static final int MAX_DECODE_SIZE = 2048;

    private CropImageView imageView;
    private RotatableBitmap rotateBitmap;
    private CropBox cropBox;
    private Uri saveUri;
    private int aspectX;
    private int aspectY;
    /**
     * The flag is true from the tap that starts a save until onSaved runs; onClick ignores taps in
     * between.
     */
    private volatile boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.crop_image_activity);
        imageView = (CropImageView) findViewById(R.id.crop_image);
        imageView.activityContext = this;
        imageView.setRecycler(new BitmapRecycler(this));
        findViewById(R.id.btn_crop_cancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.btn_crop_done).setOnClickListener(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Missing aspect extras read as 0, which addCropBox takes to mean a free-shaped box.
            aspectX = extras.getInt("aspect_x");
            aspectY = extras.getInt("aspect_y");
            saveUri = extras.getParcelable("output");
        }
        Bitmap bitmap = loadBitmap(intent.getData());
        // Either failure ends the screen at once with the error code, before any view or session
        // state is set.
        if (bitmap == null || saveUri == null) {
            setResult(RESULT_ERROR);
            finish();
            return;
        }
        // Rotation is 0 because loadBitmap has already turned the pixels upright.
        rotateBitmap = new RotatableBitmap(bitmap, 0);
        CropSession.setCurrent(rotateBitmap);
        imageView.setImageRotatable(rotateBitmap);
        addCropBox();
    }

    public boolean isSaving() {
        return saving;
    }

    /** Decodes the image subsampled to at most MAX_DECODE_SIZE and turned upright by its EXIF tag. */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so no pixels are allocated. That stream is
            // spent afterwards, so a fresh one is opened for the real decode.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);
            int sampleSize = 1;
            // The subsample doubles until the longer side fits. A 5000 by 3000 image tries 1
            // (5000), 2 (2500), then 4 (1250), and decodes at 1250 by 750.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
                sampleSize <<= 1;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);
            in = null;
            int rotation = readRotation(uri);
            if (bitmap != null && rotation != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same object when nothing changes, so the original is
                // recycled only when a new bitmap was made.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger.warn(e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Mirrored orientations, a missing tag and
     * any read failure all give 0.
     */
    private int readRotation(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** A centred box over 4/5 of the shorter side, of the asked shape when one is given. */
    private void addCropBox() {
        int width = rotateBitmap.getDisplayWidth();
        int height = rotateBitmap.getDisplayHeight();
        // The box side is 4/5 of the shorter image side as a float; a 1000 by 600 image gives 480.
        float cropWidth = Math.min(width, height) * 4 / 5F;
        float cropHeight = cropWidth;
        boolean keepAspect = aspectX > 0 && aspectY > 0;
        if (keepAspect) {
            // The longer side of the asked shape keeps 480 and the other shrinks: 16:9 gives 480
            // by 270, 3:4 gives 360 by 480, and an equal shape stays 480 by 480.
            if (aspectX > aspectY) {
                cropHeight = cropWidth * aspectY / aspectX;
            } else {
                cropWidth = cropHeight * aspectX / aspectY;
            }
        }
        // This centres the box; for a 1000 by 600 image and a 480 by 270 box, the corner lands at
        // (260, 165).
        float left = (width - cropWidth) / 2F;
        float top = (height - cropHeight) / 2F;
        cropBox = new CropBox(imageView);
        // These image bounds are what CropBox keeps the box inside while it moves and grows.
        cropBox.setup(imageView.getUnrotatedMatrix(), new RectF(0, 0, width, height),
                new RectF(left, top, left + cropWidth, top + cropHeight), keepAspect);
        cropBox.setFocus(true);
        imageView.addCropBox(cropBox);
    }

    @Override
    public void onClick(View v) {
        if (cropBox == null || saving) {
            return;
        }
        // The area is clipped to the image so createBitmap gets a region inside the source, and an
        // empty area is ignored.
        Rect area = cropBox.getCropArea(rotateBitmap.getDisplayWidth(), rotateBitmap.getDisplayHeight());
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        saving = true;
        final Bitmap source = rotateBitmap.getBitmap();
        // The cut is made before handing off, so the pool thread only compresses. It can be the
        // source itself when the area is the whole bitmap.
        final Bitmap cropped = Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
        ThreadPools.runOnPool(new Runnable() {
            @Override
            public void run() {
                final boolean saved = saveOutput(cropped, source);
                // onSaved is not called on the pool thread directly but posted through
                // ThreadPools.post.
                ThreadPools.post(new Runnable() {
                    @Override
                    public void run() {
                        onSaved(saved);
                    }
                });
            }
        });
    }

    private boolean saveOutput(Bitmap cropped, Bitmap source) {
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(saveUri);
            // A null stream and a failed compress both report failure. JPEG quality is 90.
            return out != null && cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Logger.warn(e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
            // The cut copy is freed after writing, but never when it is the displayed source
            // bitmap itself.
            if (cropped != source) {
                cropped.recycle();
            }
        }
    }

    void onSaved(boolean saved) {
        saving = false;
        if (saved) {
            // The caller gets the output Uri back under the same "output" key it supplied.
            setResult(RESULT_OK, new Intent().putExtra("output", saveUri));
        } else {
            setResult(RESULT_ERROR);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session is cleared only if no other screen has replaced it since.
        if (CropSession.getCurrent() == rotateBitmap) {
            CropSession.setCurrent(null);
        }
        if (imageView != null) {
            // Passing null hands the displayed bitmap to the recycler set in onCreate.
            imageView.setImageRotatable(null);
        }
    }
}
