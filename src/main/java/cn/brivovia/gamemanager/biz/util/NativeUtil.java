/*
 * Answers two questions about a path with java.io and java.nio: whether it names an existing file,
 * and when that file was last read, in whole seconds since the epoch.
 */
package cn.brivovia.gamemanager.biz.util;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.TimeUnit;

/**
 * File checks once done by a native library, in plain Java.
 */
public class NativeUtil {

	public static boolean fileExists(String path) {
		// A null path gives false instead of throwing.
		return path != null && new File(path).exists();
	}

	/**
	 * Last access time in seconds. Before API 26, or where the file system gives no access time,
	 * the modification time; 0 for a missing file.
	 */
	public static long lastAccessTime(String path) {
		File file = new File(path);
		if (Build.VERSION.SDK_INT >= 26) {
			try {
				// Reading attributes needs java.nio.file, which exists only from API 26; the
				// FileTime is converted to whole seconds.
				return Files.readAttributes(file.toPath(), BasicFileAttributes.class).lastAccessTime().to(TimeUnit.SECONDS);
			} catch (IOException e) {
				// falls back to the modification time
			}
		}
		// lastModified is in milliseconds and is 0 for a missing file, so dividing by 1000 gives
		// seconds: 12999 ms becomes 12.
		return file.lastModified() / 1000L;
	}
}
