/*
 * Builds Uris for two fixed files in the crop folder of the app cache. camera.jpg is exposed
 * through FileProvider under the package name plus .cropfiles, and cropped.jpg as a plain file
 * Uri. Each call returns the same path, so a new photo or crop overwrites the last.
 */
package cn.brivovia.game9.biz.crop;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import cn.brivovia.game9.module.log.Logger;

import java.io.File;

/**
 * The fixed places of the avatar images in the app's cache: the camera writes its photo to one,
 * the crop screen its result to the other.
 */
public class CropUriHelper {
    private static final String DIR = "crop";

    /** Shared with the camera app through the app's file provider; null when it can't be. */
    public static Uri getCameraImageUri(Context context) {
        try {
            // getUriForFile throws when no configured provider path covers the file; that is
            // caught and returned as null.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".cropfiles",
                    getFile(context, "camera.jpg"));
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    /** Written and read only inside the app. */
    public static Uri getCropImageUri(Context context) {
        return Uri.fromFile(getFile(context, "cropped.jpg"));
    }

    private static File getFile(Context context, String name) {
        File dir = new File(context.getCacheDir(), DIR);
        // mkdirs runs on each call so the folder exists before anything is written; an existing
        // folder is left as it is.
        dir.mkdirs();
        return new File(dir, name);
    }
}
