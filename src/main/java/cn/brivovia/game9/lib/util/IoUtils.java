/*
 * Collects static helpers used across the client. They cover null-tolerant JSON access, string
 * encoding and hashing, number, date and duration formatting, keyboard and screen helpers, device,
 * CPU and storage queries, and file, zip and stream handling. Most methods return a default value
 * ("", 0, null or false) instead of throwing, and log the failure through Logger. The only state
 * is a shared Random and an id counter seeded from the clock.
 */
package cn.brivovia.game9.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.flex.FlexConfig;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.MessageData;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 通用静态工具：JSON 读写、格式化、时间判断、输入法与屏幕、设备与存储信息、文件操作。
 */
public class IoUtils {

    /**
     * One day in milliseconds. The L suffix makes the product long.
     */
    private static final long ONE_DAY_MS = 24L * 3600 * 1000;
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Random RANDOM = new Random();
    /**
     * Seeded with the current time, so ids from a new process start past those of earlier runs, as
     * long as the clock has not gone back.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());
    /** Characters a URI may hold as they are; everything else is percent-encoded by encodeUrl. */
    private static final String URI_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~:/?#[]@!$&'()*+,;=%";

    // ---- JSON ----

    public static String getString(JSONObject json, String key) {
        // Uses "" as the default, so a missing key never yields null.
        return getString(json, key, "");
    }

    /** The value as a string, or defValue when json is null or the key is absent or null. */
    public static String getString(JSONObject json, String key, String defValue) {
        // isNull also covers a JSON null, which optString would otherwise turn into the text
        // "null".
        if (json == null || key == null || json.isNull(key)) {
            return defValue;
        }
        return json.optString(key, defValue);
    }

    public static String getString(Map<String, ?> map, String key) {
        // A missing key and a stored null both give "". Any other value gives its toString.
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : value.toString();
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        // Null arguments give defValue. Otherwise org.json's optInt applies, which also returns
        // defValue when the value cannot be read as a number.
        return json == null || key == null ? defValue : json.optInt(key, defValue);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null || key == null ? 0L : json.optLong(key, 0L);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && key != null && json.optBoolean(key, false);
    }

    public static Object opt(JSONObject json, String key) {
        return json == null || key == null ? null : json.opt(key);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONArray(key);
    }

    /** Puts the value, logging instead of throwing; a null json is ignored. */
    public static void put(JSONObject json, String key, Object value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.warn(e);
        }
    }

    /** The parsed object, or null when text is empty or not a JSON object. */
    public static JSONObject parseJsonObject(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Logger.warn(e);
            return null;
        }
    }

    /**
     * Any failure, including a null or non-numeric text, gives 0. For example, " 42 " gives 42.
     */
    public static long toLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    // ---- strings ----

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    public static String toSafeString(String text) {
        return text == null ? "" : text;
    }

    /** MD5 of the UTF-8 text as 32 lowercase hex digits ("" for null). */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            // MessageDigest returns 16 bytes, so the result is 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking after the shift keeps negative bytes in range. A byte 0xAB gives "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** URL-encodes a parameter value as UTF-8 ("" for null). */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Unlike encodeUrl, this turns a space into "+" and escapes every reserved character
            // such as "/" and "&".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Percent-encodes the characters a URI may not hold (spaces, non-ASCII, ...), keeping the rest. */
    public static String encodeUrl(String url) {
        // Throws on a null url.
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // "%" is in the kept set, so a text that is already percent-encoded passes through
            // unchanged and is not encoded twice.
            if (c < 128 && URI_CHARS.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                // A high surrogate is encoded together with the character after it, so a character
                // outside the BMP becomes its four UTF-8 bytes rather than two broken halves.
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                try {
                    for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                        // Each UTF-8 byte becomes "%" plus two uppercase hex digits. For example,
                        // a space gives "%20" and "é" gives "%C3%A9".
                        sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                                .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                // Skips the low surrogate that was already encoded. The loop's own increment then
                // moves past it.
                i = end - 1;
            }
        }
        return sb.toString();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static String makeCacheKey(int id, String path) {
        return id + "_" + path;
    }

    /** A new id for a request body, unique and increasing within the process. */
    public static long generateId() {
        // incrementAndGet is atomic, so concurrent callers never get the same id.
        return NEXT_ID.incrementAndGet();
    }

    // ---- numbers, dates and their display ----

    /** done / total as a percentage 0..100; 0 when total is not positive. */
    public static double calculatePercent(long done, long total) {
        if (total <= 0) {
            return 0;
        }
        // Results are capped at 100. For example, 50 of 200 gives 25.0, and 300 of 200 gives
        // 100.0.
        return Math.min(100.0, done * 100.0 / total);
    }

    /** "45.5%" */
    public static String formatPercent(double percent) {
        return String.format(Locale.US, "%.1f%%", percent);
    }

    /** Clock time of the timestamp, "HH:mm". */
    public static String formatTime(long timeMs) {
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // between threads. The default time zone applies.
        return new SimpleDateFormat("HH:mm", Locale.US).format(timeMs);
    }

    /** Day of the timestamp, "yyyy-MM-dd". */
    public static String formatDate(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(timeMs);
    }

    /**
     * Epoch ms of a "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text, or of a text of digits taken as
     * epoch ms; 0 when empty or unreadable.
     */
    public static long parseDateTime(String text) {
        if (text == null || text.trim().length() == 0) {
            return 0L;
        }
        text = text.trim();
        // A pure run of digits is taken as epoch milliseconds, so "1500" gives 1500.
        if (text.matches("\\d+")) {
            return toLong(text);
        }
        // A trimmed text longer than ten characters is read with the time pattern. Anything else
        // is read as a date only, at midnight in the default time zone.
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            Logger.warn(e);
            return 0L;
        }
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(int durationMs) {
        // Negative durations are clamped to 0. For example, 3725000 ms gives 3725 s, which is h 1,
        // m 2, s 5 and shows "1:02:05". 65000 ms shows "1:05".
        int seconds = Math.max(0, durationMs / 1000);
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    public static String formatSpeed(long bytesPerSecond) {
        return FileUtils.formatSize(bytesPerSecond) + "/s";
    }

    /** Whole minutes of a number of seconds, "3分钟". */
    public static String formatMinutes(int seconds) {
        // The remainder is dropped, so 125 seconds gives "2分钟".
        return seconds / 60 + "分钟";
    }

    /** Seconds with one decimal, "12.5秒". */
    public static String formatSeconds(double seconds) {
        return String.format(Locale.US, "%.1f秒", seconds);
    }

    public static double toMegabytes(long bytes) {
        // Uses binary megabytes, so 1572864 bytes gives 1.5.
        return bytes / (1024.0 * 1024.0);
    }

    /** Size in MB with two decimals and no unit, "12.35", for stat lines. */
    public static String formatFileSizeForStat(long bytes) {
        return String.format(Locale.US, "%.2f", toMegabytes(bytes));
    }

    /** A random int in [0, limit), 0 when limit is not positive. */
    public static Integer randomWithinLimit(int limit) {
        // For example, a limit of 5 gives a value from 0 to 4.
        return Integer.valueOf(limit > 0 ? RANDOM.nextInt(limit) : 0);
    }

    public static boolean isToday(long timeMs) {
        // Compares calendar days in the default time zone, not a 24-hour window.
        return formatDate(timeMs).equals(formatDate(System.currentTimeMillis()));
    }

    public static boolean isOlderThanOneDay(long timeMs) {
        // Strictly more than 24 hours before now. Exactly one day old gives false.
        return System.currentTimeMillis() - timeMs > ONE_DAY_MS;
    }

    public static boolean isWithinOneWeek(long timeMs) {
        return System.currentTimeMillis() - timeMs < 7 * ONE_DAY_MS;
    }

    /** Compares dotted versions part by part as numbers, e.g. "1.10" > "1.9". Throws on a non-numeric part. */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "1.0" equals "1". Parts are compared as integers, so
            // "1.10" vs "1.9" compares 10 with 9 and returns 1.
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    // ---- input method and screen ----

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without a window token, because the input method manager needs one to find
        // the window.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dip at density 1.5
     * gives 4.5 + 0.5 = 5.
     */
    public static int dipToPx(Context context, int dip) {
        return (int) (dip * getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        // A square display counts as not landscape.
        return dm.widthPixels > dm.heightPixels;
    }

    /** Slides a view up from its own height into place. */
    public static Animation createShowAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        // The view slides up into place over 250 ms.
        animation.setDuration(250);
        return animation;
    }

    // ---- system and device ----

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is on the full class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPackageRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // A process can host several packages, so each process's package list is searched.
                if (info.pkgList != null) {
                    for (String pkg : info.pkgList) {
                        if (pkg.equals(packageName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Screen size and density, "1080*1920*480". */
    public static String getDeviceDescription(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels + "*" + dm.densityDpi;
    }

    public static int getCpuCores() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter());
        // Falls back to the runtime processor count when the listing fails or CpuDirFilter matches
        // nothing.
        return cpus == null || cpus.length == 0 ? Runtime.getRuntime().availableProcessors() : cpus.length;
    }

    /** Highest frequency of cpu0 in kHz, 0 when unreadable. */
    public static long getCpuFreq() {
        // readFirstLine returns null when the file cannot be read, and toLong turns that null into
        // 0.
        return toLong(readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
    }

    /** Total memory in bytes from /proc/meminfo, 0 when unreadable. */
    public static long getRamTotal() {
        String line = readFirstLine("/proc/meminfo");
        // Keeps only the digits of the first line and converts kB to bytes. For example,
        // "MemTotal: 2048000 kB" gives 2048000 * 1024.
        return line == null ? 0L : toLong(line.replaceAll("\\D+", "")) * 1024L;
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Total bytes of the external storage, 0 when it is not mounted. */
    public static long getStorageExternal() {
        return isStorageReady() ? getTotalBytes(Environment.getExternalStorageDirectory()) : 0L;
    }

    public static long getStorageInternal() {
        return getTotalBytes(Environment.getDataDirectory());
    }

    public static long getStorageTotal() {
        // External storage that is not mounted adds 0 to the sum.
        return getStorageExternal() + getStorageInternal();
    }

    /** (total bytes, available bytes) of the primary external storage; both null when not mounted. */
    public static MessageData getPrimaryStorageInfo() {
        return isStorageReady() ? storageInfo(Environment.getExternalStorageDirectory()) : new MessageData();
    }

    /** Same as getPrimaryStorageInfo for the first path of SECONDARY_STORAGE, if any. */
    public static MessageData getSecondaryStorageInfo() {
        String paths = System.getenv("SECONDARY_STORAGE");
        if (paths == null || paths.length() == 0) {
            return new MessageData();
        }
        // SECONDARY_STORAGE is a colon-separated list, and only its first entry is used.
        File dir = new File(paths.split(":")[0]);
        return dir.isDirectory() && dir.canRead() ? storageInfo(dir) : new MessageData();
    }

    /** An ARMv7 or 64-bit ARM processor. */
    public static boolean isSupportedCpu() {
        String abi = Build.CPU_ABI;
        // Checks only the primary ABI that Build reports.
        return abi != null && (abi.startsWith("armeabi-v7") || abi.startsWith("arm64"));
    }

    /** OpenGL ES 2.0 or later. */
    public static boolean isSupportedGpu() {
        ActivityManager am = (ActivityManager) BrivoViaClientApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 is 2.0. Any later
        // version also passes.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /** Remote switch for game demos, on unless the flex param turns it off. */
    public static boolean isDemoEnabled() {
        // Any value other than 1 turns demos off.
        return FlexConfig.getInt("demo_play_enabled", 1) == 1;
    }

    public static List<InstalledGameItem> getInstalledGames() {
        List<InstalledGameItem> items = new ArrayList<InstalledGameItem>();
        for (Object info : BrivoViaClientApplication.getInstance().getDownloadManager().getInstalledGames()) {
            // Each entry from the download manager is cast, so an element of another type throws
            // ClassCastException.
            items.add(new InstalledGameItem((InstalledGameInfo) info));
        }
        return items;
    }

    // ---- files and streams ----

    /** Copies the file; false when the copy failed. */
    public static boolean copyFile(String fromPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(toPath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Returns only after the whole input has been written. The finally block still closes
            // both streams.
            return true;
        } catch (IOException e) {
            Logger.warn(e);
            return false;
        } finally {
            // Runs on success and on failure alike. Streams that never opened are still null at
            // this point.
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(in);
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(out);
        }
    }

    /** Bytes of the files in dir, and in its subdirectories when recursive. */
    public static long getDirSize(File dir, boolean recursive) {
        long size = 0;
        // A null dir, a plain file or an unreadable folder gives no listing and a size of 0.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    size += f.length();
                } else if (recursive && f.isDirectory()) {
                    size += getDirSize(f, true);
                }
            }
        }
        return size;
    }

    /** Unpacks every entry of the zip stream under dir, creating folders as needed. */
    public static void unzip(InputStream in, File dir) throws IOException {
        ZipInputStream zis = new ZipInputStream(in);
        // The trailing separator keeps a sibling such as "dir2" from passing the prefix check
        // meant for "dir".
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            // Each entry's path is resolved canonically, so a name like "../x" that lands outside
            // dir stops the whole unzip with an IOException.
            if (!target.getCanonicalPath().startsWith(root)) {
                throw new IOException("Entry outside target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // Creates missing parent folders for entries whose directory has no entry of its
                // own in the archive.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            // Each entry is closed before the next one is read. The zip stream itself is left open
            // for the caller.
            zis.closeEntry();
        }
    }

    /** Reads the stream as text holding one integer, e.g. "12\r\n" gives 12; 0 when it is not a number. */
    public static int readInt(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        try {
            // Surrounding whitespace and line breaks are trimmed away before parsing.
            return Integer.parseInt(bytes.toString("UTF-8").trim());
        } catch (NumberFormatException e) {
            Logger.warn(e);
            return 0;
        }
    }

    /** Consumes the rest of the entity so its connection can be reused. */
    public static void releaseEntity(HttpEntity entity) {
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                Logger.warn(e);
            }
        }
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            // Gives null for an empty file as well as for an IOException, and callers pass that
            // null on to toLong.
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            cn.brivovia.game9.lib.io.IoUtils.closeQuietly(reader);
        }
    }

    private static long getTotalBytes(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        // Casting to long before multiplying avoids int overflow. For example, 1,000,000 blocks of
        // 4096 bytes is about 4.1e9, past the int range.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    private static MessageData storageInfo(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        // Builds the MessageData with the total bytes first and the available bytes second, each
        // computed in long.
        return new MessageData(Long.valueOf((long) stat.getBlockCount() * stat.getBlockSize()),
                Long.valueOf((long) stat.getAvailableBlocks() * stat.getBlockSize()));
    }
}
