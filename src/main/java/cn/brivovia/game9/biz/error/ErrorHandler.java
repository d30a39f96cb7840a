/*
 * Records each uncaught exception in a text file, then passes it on to the default handler that
 * was in place before. handle() makes this object the process-wide default and keeps the old
 * default in previousHandler. uncaughtException writes the file first and delegates only
 * afterwards, so the file is written before the earlier handler takes over.
 */
package cn.brivovia.game9.biz.error;

import android.content.Context;

import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's crash handler: writes each uncaught exception to a file in GameUtil.getJniCrashDir,
 * then hands it on to the handler that was installed before.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public ErrorHandler(Context context) {
        // The application context is kept because this handler stays the process default for as
        // long as it is installed. The given context is used only when getApplicationContext
        // returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Installs this handler as the default one; calling it again changes nothing. */
    public synchronized void handle() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The identity check stops a second call from storing this object as its own previous
        // handler. If that happened, uncaughtException would call itself without end.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while writing the file is caught and logged, so the delegation below still
        // runs.
        try {
            writeCrash(thread, throwable);
        } catch (Throwable t) {
            Logger.error(t);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void writeCrash(Thread thread, Throwable throwable) throws java.io.IOException {
        long now = System.currentTimeMillis();
        // The file name and the first printed line both come from the same now value, so the
        // header matches the file.
        File file = new File(GameUtil.getJniCrashDir(context), "crash_" + now + ".txt");
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)));
            writer.println("thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } finally {
            // The finally block closes the writer even when printing the trace throws.
            IoUtils.closeQuietly(writer);
        }
    }
}
