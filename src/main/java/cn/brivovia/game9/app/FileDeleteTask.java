package cn.brivovia.game9.app;

import cn.brivovia.game9.lib.util.IoUtils;

import java.io.File;

/**
 * Deletes the given file through IoUtils.deleteFile, passing true.
 */
class FileDeleteTask implements Runnable {
    final File file;
    final BrivoViaClientApplication app;

    FileDeleteTask(BrivoViaClientApplication brivoViaClientApplication, File file) {
        this.app = brivoViaClientApplication;
        this.file = file;
    }

    @Override
    public void run() {
        IoUtils.deleteFile(this.file, true);
    }
}
