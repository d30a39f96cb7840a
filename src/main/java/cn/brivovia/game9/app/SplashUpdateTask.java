/*
 * Refreshes the cached splash images from a SplashResult. It stamps the check time first. Only
 * when the image URL, background URL or expire time differs from the stored values does it
 * download both images into files named splash and splash_bg. The new URLs, paths, start time and
 * expire time are stored only after both downloads succeed.
 */
package cn.brivovia.game9.app;

import android.content.SharedPreferences;

import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.model.parcel.other.SplashResult;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

class SplashUpdateTask implements Runnable {
    final BrivoViaClientApplication app;
    final SplashResult splashResult;

    SplashUpdateTask(BrivoViaClientApplication brivoViaClientApplication, SplashResult splashResult) {
        this.app = brivoViaClientApplication;
        this.splashResult = splashResult;
    }

    @Override
    public void run() {
        if (this.splashResult != null) {
            // The check time is saved before any comparison or download, so it is updated even
            // when nothing has changed or the download fails.
            this.app.getPrefs().edit().putLong("pref_splahs_update_last_check_time", System.currentTimeMillis()).commit();
            boolean success = false;
            File imageFile = null;
            File backgroundFile = null;
            try {
                String imgUrl = this.splashResult.img_url;
                String backgroundUrl = this.splashResult.background_url;
                long expireTime = this.splashResult.expire_time;
                // A missing stored URL reads as null and a missing expire time as 0, so with a
                // non-null image URL the first run always downloads.
                if (!imgUrl.equals(this.app.getPrefs().getString("pref_splash_img_url", null)) || !backgroundUrl.equals(this.app.getPrefs().getString("pref_splash_img_bg_url", null)) || expireTime != this.app.getPrefs().getLong("pref_splash_img_expire_time", 0)) {
                    imageFile = new File(BrivoViaClientApplication.instance.getFilesDir(), "splash");
                    backgroundFile = new File(BrivoViaClientApplication.instance.getFilesDir(), "splash_bg");
                    // The background is fetched first; because of &&, a failed background download
                    // skips the image download and success stays false.
                    success = ApiClient.download(backgroundUrl, new FileOutputStream(backgroundFile), 3, null) && ApiClient.download(imgUrl, new FileOutputStream(imageFile), 3, null);
                    if (success) {
                        SharedPreferences.Editor editor = this.app.getPrefs().edit();
                        editor.putLong("pref_splash_img_start_time", this.splashResult.start_time);
                        editor.putLong("pref_splash_img_expire_time", expireTime);
                        editor.putString("pref_splash_img_url", imgUrl);
                        // All six values go into one commit, so readers never see new URLs paired
                        // with old paths.
                        editor.putString("pref_splash_img_path", imageFile.getAbsolutePath());
                        editor.putString("pref_splash_img_bg_url", backgroundUrl);
                        editor.putString("pref_splash_img_bg_path", backgroundFile.getAbsolutePath());
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                Logger.log(e);
            } finally {
                // drop partially downloaded files
                if (!success) {
                    if (imageFile != null) {
                        imageFile.delete();
                    }
                    if (backgroundFile != null) {
                        backgroundFile.delete();
                    }
                }
            }
        }
    }
}
