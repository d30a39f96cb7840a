/*
 * Downloads one URL into one file on the thread that calls start, resuming from the offset stored
 * in the .cfg file. Each run captures a generation number and checks it before every step and
 * callback; stop bumps the number, so older runs go quiet. runLock keeps two runs from writing the
 * file at once. download handles retries, open follows redirects, transfer copies bytes and saves
 * progress, and writeCfg and readCfg keep that progress on disk.
 */
package cn.brivovia.game9.module.download;

import cn.brivovia.game9.module.log.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个文件的HTTP下载任务。断点续传：已下载的范围记录在 "文件名.cfg" 中，
 * 恢复时以 Range 请求剩余部分；网络错误时按间隔重试。
 */
public class HttpTask {
    /**
     * Retries allowed for network failures in one run. The counter is never reset, so the fourth
     * failure in a run ends it with onError.
     */
    private static final int MAX_RETRY = 3;
    private static final int RETRY_SECONDS = 5;
    private static final int MAX_REDIRECTS = 5;
    private static final int PROGRESS_INTERVAL = 1000;

    final HttpDownloadManager owner;
    private final URL url;
    private final String fileName;
    private final DownloadTaskCallback callback;
    private final Object runLock = new Object();
    /**
     * Incremented by stop; each run compares its captured value with this one to learn that it has
     * been stopped.
     */
    private volatile int generation;
    /**
     * Holds the current connection so that stop can disconnect it from another thread and unblock
     * a pending read.
     */
    private volatile HttpURLConnection connection;
    /**
     * Bytes written so far in the current attempt, so that a network failure resumes from the last
     * byte written.
     */
    private long received;
    private boolean checkSdcard = true;

    public HttpTask(HttpDownloadManager owner, URL url, String fileName, DownloadTaskCallback callback) {
        this.owner = owner;
        this.url = url;
        this.fileName = fileName;
        this.callback = callback;
    }

    public DownloadTaskCallback getCallback() {
        return callback;
    }

    /**
     * 停止下载，已下载的部分保留以便恢复
     */
    public void stop() {
        synchronized (this) {
            // Every run that captured the old value now fails isAlive and ends without sending
            // onSuccess or onError.
            generation++;
        }
        HttpURLConnection conn = connection;
        if (conn != null) {
            // Disconnecting makes a blocked connect or read throw; the run then sees that it was
            // stopped and returns quietly.
            conn.disconnect();
        }
    }

    /**
     * 在线程池中重新开始被停止的任务
     */
    public void resume(boolean resumed) {
        owner.getExecutor().execute(new TaskStarter(owner, this, resumed, checkSdcard));
    }

    public void start(boolean resume, boolean checkSdcard) {
        int gen;
        synchronized (this) {
            // The generation is read before waiting on runLock, so a stop that comes while an
            // earlier run still holds the lock cancels this start too.
            gen = generation;
            this.checkSdcard = checkSdcard;
        }
        // Only one run at a time uses the file and its .cfg; a stop during the wait makes the
        // check below skip the download.
        synchronized (runLock) {
            if (gen == generation) {
                download(gen, resume, checkSdcard);
            }
        }
    }

    private boolean isAlive(int gen) {
        return gen == generation;
    }

    private void download(int gen, boolean resume, boolean checkSdcard) {
        File file = new File(fileName);
        File cfgFile = new File(fileName + ".cfg");
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        callback.onWaiting();

        long offset = 0;
        long total = -1;
        if (resume && file.exists()) {
            long[] saved = readCfg(cfgFile);
            if (saved != null) {
                // The .cfg may claim more than the file holds, so the smaller value is used: a cfg
                // of 300 with a file of 250 resumes at 250.
                offset = Math.min(saved[0], file.length());
                total = saved[1];
            }
        }

        int retry = 0;
        int totalRetry = 0;
        while (isAlive(gen)) {
            received = offset;
            try {
                HttpURLConnection conn = open(offset);
                int code = conn.getResponseCode();
                // A 416 with a known total and an offset already at that total means the file was
                // complete, so the run finishes without reading a body.
                if (code == 416 && total > 0 && offset >= total) {
                    finish(gen, cfgFile, offset, total, totalRetry);
                    return;
                }
                if (code == HttpURLConnection.HTTP_PARTIAL) {
                    long[] range = parseContentRange(conn.getHeaderField("Content-Range"));
                    // The server must resume exactly at this offset, because a different start
                    // would misplace the bytes; a mismatch fails without retry.
                    if (range == null || range[0] != offset) {
                        throw new HttpException("unexpected range " + conn.getHeaderField("Content-Range"));
                    }
                    total = range[1];
                } else if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 means the server ignored Range and is sending the whole file, so
                    // writing restarts from zero.
                    offset = 0;
                    total = getContentLength(conn);
                } else {
                    throw new ServerException(code);
                }
                if (total <= 0) {
                    throw new HttpException("unknown content length");
                }
                // Only the remaining bytes must fit: a total of 1000 with an offset of 300 needs
                // 700 bytes free.
                if (checkSdcard && dir != null && dir.getUsableSpace() < total - offset) {
                    throw new IOException("ENOSPC (No space left on device)");
                }

                callback.onStart(offset, total);
                offset = transfer(gen, conn, file, cfgFile, offset, total);
                if (!isAlive(gen)) {
                    return;
                }
                if (offset < total) {
                    // A body that ends early is treated as a network failure, so the retry path
                    // resumes from that point.
                    throw new NetworkException("connection closed at " + offset + "/" + total, null);
                }
                finish(gen, cfgFile, offset, total, totalRetry);
                return;
            } catch (NetworkException e) {
                // The next attempt resumes from the last byte written, sent as its Range start.
                offset = received;
                if (!isAlive(gen)) {
                    return;
                }
                if (retry >= MAX_RETRY) {
                    callback.onError(offset, e, totalRetry);
                    return;
                }
                retry++;
                totalRetry++;
                callback.onSpeedReset();
                callback.onRetry(retry, RETRY_SECONDS);
                if (!sleep(gen, RETRY_SECONDS * 1000L)) {
                    return;
                }
            } catch (Exception e) {
                if (isAlive(gen)) {
                    callback.onError(offset, e, totalRetry);
                }
                return;
            } finally {
                // Runs after every attempt, including those that go on to retry, so each attempt
                // opens a fresh connection.
                closeConnection();
            }
        }
    }

    private void finish(int gen, File cfgFile, long downloaded, long total, int totalRetry) {
        cfgFile.delete();
        if (isAlive(gen)) {
            callback.onProgress(downloaded, total, 0);
            callback.onSuccess(downloaded, total, totalRetry);
        }
    }

    /**
     * 读取应答写入文件，返回下载到的位置
     */
    private long transfer(int gen, HttpURLConnection conn, File file, File cfgFile, long offset, long total)
            throws IOException, NetworkException {
        InputStream in;
        try {
            in = conn.getInputStream();
        } catch (IOException e) {
            throw new NetworkException(e.getMessage(), e);
        }
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            // Truncating to the offset drops bytes written after the last saved point, so the file
            // and .cfg agree before appending.
            out.setLength(offset);
            out.seek(offset);
            // Saved before any read, so after a 200 restart the old .cfg no longer claims the
            // earlier offset.
            writeCfg(cfgFile, offset, total);
            received = offset;
            byte[] buf = new byte[16 * 1024];
            long lastTime = System.currentTimeMillis();
            long lastBytes = offset;
            while (isAlive(gen)) {
                int n;
                try {
                    n = in.read(buf);
                } catch (IOException e) {
                    if (!isAlive(gen)) {
                        break;
                    }
                    throw new NetworkException(e.getMessage(), e);
                }
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                offset += n;
                received = offset;
                long now = System.currentTimeMillis();
                if (now - lastTime >= PROGRESS_INTERVAL) {
                    // Bytes per second since the last report: 49152 bytes over 1200 ms gives
                    // 40960.
                    int speed = (int) ((offset - lastBytes) * 1000 / (now - lastTime));
                    // stop() waits for a report under way, so a paused record keeps what the .cfg says
                    synchronized (this) {
                        if (isAlive(gen)) {
                            writeCfg(cfgFile, offset, total);
                            callback.onProgress(offset, total, speed);
                        }
                    }
                    lastTime = now;
                    lastBytes = offset;
                }
            }
            // Only a live run saves its final offset. A stopped run keeps the last reported
            // offset, and setLength cuts off the extra bytes on resume.
            if (isAlive(gen)) {
                writeCfg(cfgFile, offset, total);
            }
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(out);
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(in);
        }
        return offset;
    }

    private HttpURLConnection open(long offset) throws NetworkException {
        URL target = url;
        try {
            for (int i = 0; ; i++) {
                HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                connection = conn;
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (offset > 0) {
                    conn.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                // Redirects are followed by hand, resolving a relative Location against the
                // current URL and sending the Range header again. After MAX_REDIRECTS hops, the
                // 3xx response itself is returned and reaches the ServerException branch in
                // download.
                if (code >= 300 && code < 400 && location != null && i < MAX_REDIRECTS) {
                    conn.disconnect();
                    target = new URL(target, location);
                    continue;
                }
                return conn;
            }
        } catch (IOException e) {
            throw new NetworkException(e.getMessage(), e);
        }
    }

    private void closeConnection() {
        HttpURLConnection conn = connection;
        connection = null;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private boolean sleep(int gen, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 200 ms, so a stop ends the wait within about that time; an interrupt ends it
        // at once with false.
        while (isAlive(gen) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return isAlive(gen);
    }

    private static long getContentLength(HttpURLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * "bytes 100-199/200" 得到 {100, 200}
     */
    static long[] parseContentRange(String value) {
        if (value == null) {
            return null;
        }
        try {
            String range = value.trim();
            if (range.startsWith("bytes")) {
                range = range.substring(5).trim();
            }
            int dash = range.indexOf('-');
            int slash = range.indexOf('/');
            // No dash, or a slash before the dash, is not a usable range, and a non-numeric part
            // such as a * total also gives null. The end position is not used.
            if (dash < 0 || slash < dash) {
                return null;
            }
            return new long[]{Long.parseLong(range.substring(0, dash).trim()),
                    Long.parseLong(range.substring(slash + 1).trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 写入DownloadCfgReader读取的格式：头部（低8位为区段数）、文件长度、总长度、未下载区段的起止位置
     */
    static void writeCfg(File cfgFile, long downloaded, long total) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(cfgFile));
            // Writes one section running from downloaded to total: 300 downloaded of 1000 writes
            // 1, 1000, 1000, 300, 1000.
            out.writeLong(1);
            out.writeLong(total);
            out.writeLong(total);
            out.writeLong(downloaded);
            out.writeLong(total);
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(out);
        }
    }

    /**
     * @return {已下载长度, 文件长度}，文件不存在或无法读取时为null
     */
    static long[] readCfg(File cfgFile) {
        if (!cfgFile.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(cfgFile));
            // Only the low 8 bits of the header count sections, and zero means there is nothing to
            // resume.
            int count = ((int) in.readLong()) & 0xFF;
            if (count <= 0) {
                return null;
            }
            long length = in.readLong();
            long downloaded = in.readLong();
            for (int i = 0; i < count; i++) {
                long start = in.readLong();
                long end = in.readLong();
                // Each missing section is subtracted from the stored length; for the file written
                // above, 1000 − (1000 − 300) gives 300.
                downloaded -= end - start;
            }
            return new long[]{downloaded, length};
        } catch (IOException e) {
            Logger.error(e);
            // Any read error, including a truncated file, returns null, and the download then
            // starts from zero.
            return null;
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(in);
        }
    }
}
