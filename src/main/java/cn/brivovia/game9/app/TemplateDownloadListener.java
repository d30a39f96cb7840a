/*
 * Download listener for the HTML template. On completion it renames the temporary file to
 * .latest_template.zip in the files directory, on error it deletes that file, and it ignores
 * progress.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.api.request.DownloadListener;

import java.io.File;

class TemplateDownloadListener implements DownloadListener {
    final File file;
    final TemplateUpdateTask owner;

    TemplateDownloadListener(TemplateUpdateTask templateUpdateTask, File file) {
        this.owner = templateUpdateTask;
        this.file = file;
    }

    @Override
    public void onComplete() {
        this.file.renameTo(new File(BrivoViaClientApplication.instance.getFilesDir().getAbsolutePath() + "/.latest_template.zip"));
    }

    @Override
    public void onError(Exception exception) {
        this.file.delete();
    }

    @Override
    public void onProgress(long current, long total) {
    }
}
