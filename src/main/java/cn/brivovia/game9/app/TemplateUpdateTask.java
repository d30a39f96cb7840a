/*
 * Downloads a new HTML template zip when the HtmlTemplateResult asks for an upgrade, writing to a
 * temporary file that TemplateDownloadListener renames or deletes. It then records the last check
 * time.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.api.request.ApiClient;
import cn.brivovia.game9.model.parcel.other.HtmlTemplateResult;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;

class TemplateUpdateTask implements Runnable {
    final BrivoViaClientApplication app;
    final HtmlTemplateResult htmlTemplateResult;

    TemplateUpdateTask(BrivoViaClientApplication brivoViaClientApplication, HtmlTemplateResult htmlTemplateResult) {
        this.app = brivoViaClientApplication;
        this.htmlTemplateResult = htmlTemplateResult;
    }

    @Override
    public void run() {
        try {
            if (this.htmlTemplateResult.upgrade) {
                // This File names the same path that openFileOutput writes, since both resolve
                // .latest_template.zip.tmp inside getFilesDir, so the listener acts on the
                // downloaded file.
                File file = new File(BrivoViaClientApplication.instance.getFilesDir().getAbsolutePath() + "/.latest_template.zip.tmp");
                ApiClient.download(this.htmlTemplateResult.url, BrivoViaClientApplication.instance.openFileOutput(".latest_template.zip.tmp", 0), 3, new TemplateDownloadListener(this, file));
            }
            // An exception thrown above skips this stamp, so the next run checks again.
            this.app.getPrefs().edit().putLong("pref_template_update_last_check_time", System.currentTimeMillis()).commit();
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
