/*
 * Runnable that HttpDownloadManager submits to its executor to start an HttpTask off the caller's
 * thread, passing the resume and SD card check flags through unchanged.
 */
package cn.brivovia.game9.module.download;

class TaskStarter implements Runnable {
    final HttpDownloadManager owner;
    final HttpTask task;
    final boolean resume;
    final boolean checkOnly;

    TaskStarter(HttpDownloadManager fileDownloadManager, HttpTask httpTask,
                boolean resume, boolean checkOnly) {
        owner = fileDownloadManager;
        task = httpTask;
        this.resume = resume;
        this.checkOnly = checkOnly;
    }

    @Override
    public void run() {
        task.start(resume, checkOnly);
    }
}
