/*
 * Helpers for formatting byte counts, deleting file trees, checking whether a shell process can
 * start, reading text with a cache in front and reading a zip archive's first entry name.
 * readCachedText serializes work on each path through a lock from lockFor, asks the application's
 * stat dispatcher for the path first, and falls back to reading the file and storing its text back
 * into the dispatcher. canExecute builds a fresh ShellHolder on each call and only checks whether
 * its shell could start a process.
 */
package cn.brivovia.game9.lib.util;

import android.text.TextUtils;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.io.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static final DecimalFormat sizeFormat = new DecimalFormat("");
    /** 为不同文件加锁 */
    private static final Map locks = new HashMap(0);

    /**
     * 获取指定文件的锁
     *
     * @param path 文件的完整路径
     * @return 文件的Lock对象
     */
    private static Lock lockFor(String path) {
        // Synchronizing on the map makes the lookup and the insert one step, so two threads asking
        // for the same path at once get the same lock rather than two different ones.
        synchronized (locks) {
            Lock lock = (Lock) locks.get(path);
            if (null == lock) {
                lock = new ReentrantLock();
                locks.put(path, lock);
            }
            return lock;
        }
    }

    /**
     * Picks the largest binary unit the size reaches (2^30, 2^20 or 2^10 bytes) and formats the
     * quotient with sizeFormat, appending no unit text; for example 1536 reaches only the 1024
     * threshold, so 1.5 is formatted, while 512 comes back as "512" unchanged.
     */
    public static String formatSize(long size) {
        // 大于1GB
        if (size >= 1073741824) {
            return sizeFormat.format((double) size / 1073741824) + "";
        }
        if (size >= 1048576) {
            return sizeFormat.format((double) size / 1048576) + "";
        }
        if (size >= 1024) {
            return sizeFormat.format((double) size / 1024) + "";
        }
        return size + "";
    }

    /**
     * 删除文件；如果该文件是目录，则递归删除其中的子目录和文件
     *
     * @param file 要删除的文件，包括文件和目录
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; that case is handled
            // like an empty directory, with only the directory itself being deleted.
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            // Children are removed first because a directory can only be deleted once it is empty.
            for (File childFile : files) {
                deleteRecursively(childFile);
            }
            file.delete();
        }
    }

    /** 能否通过shell启动执行该命令的进程 */
    public static boolean canExecute(String path) {
        // Appending "" turns a null path into the text "null" instead of failing at this point.
        return null != new ShellHolder().shell.startProcess(path + "");
    }

    /**
     * 读取缓存的文件的内容
     *
     * @param path     缓存文件的完成文件路径
     * @param encoding 字符串编码格式
     * @return 返回缓存文件的内容
     */
    public static String readCachedText(String path, String encoding) {
        // The lock is taken before the try, so the unlock in finally only runs once the lock is
        // held; it is reentrant, so the same thread can nest calls for one path.
        Lock lock = lockFor(path);
        lock.lock();
        InputStream is = null;
        BrivoViaClientApplication application = BrivoViaClientApplication.getInstance();
        try {
            // A non-empty cached value is returned without opening the file, so the stream stays
            // null.
            if (!TextUtils.isEmpty(application.getStatDispatcher().getValue(path))) {
                // 优先使用已缓存的内容
                return application.getStatDispatcher().getValue(path);
            } else {
                is = new FileInputStream(path);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // An empty file yields null and is not cached, so the next call reads the file again.
            if (baos.size() > 0) {
                String s = baos.toString(encoding);
                // 读取到的内容写入缓存,存活时间为24小时
                application.getStatDispatcher().put(path, s, 3600 * 24, false);
                return s;
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            lock.unlock();
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * 读取zip文件的第一个条目名称
     *
     * @param zipFilePath zip文件路径
     * @return 第一个条目的名称
     */
    public static String readZipEntryName(String zipFilePath) {
        // Only the first entry's header is read; null is returned when the archive has no entries
        // or cannot be opened or parsed.
        BufferedInputStream bis = null;
        ZipInputStream zis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(zipFilePath));
            zis = new ZipInputStream(bis);
            ZipEntry entry = zis.getNextEntry();
            String entryName = null;
            if (entry != null) {
                entryName = entry.getName();
                zis.closeEntry();
            }
            return entryName;
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            IoUtils.closeQuietly(bis);
            IoUtils.closeQuietly(zis);
        }
        return null;
    }
}
