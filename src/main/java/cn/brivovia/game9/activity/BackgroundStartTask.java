/*
 * Reads the stored download count through the service locator and stores it on the main screen,
 * for a background thread to run.
 */
package cn.brivovia.game9.activity;

import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.DownloadRecordDao;

/**
 * Counts the stored downloads for the main screen off the main thread.
 */
class BackgroundStartTask implements Runnable {
    final MainActivity activity;

    BackgroundStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Written to a static field, not to the held activity, so every main screen instance sees
        // the same count.
        MainActivity.myGamesDownloadCount =
                ((DownloadRecordDao) ServiceLocator.get(DownloadRecordDao.class)).getDownloadCount();
    }
}
