/*
 * The application reference is stored but never read; run acts only on the captured file, on
 * whatever thread executes it.
 */
package cn.brivovia.game9.app;

import cn.brivovia.game9.lib.util.FileUtils;

import java.io.File;

/**
 * Deletes the given file or directory tree through FileUtils.deleteRecursively.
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
        FileUtils.deleteRecursively(this.file);
    }
}
