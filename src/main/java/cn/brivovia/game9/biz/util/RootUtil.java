/*
 * Tells whether su grants uid 0: isRooted starts su, writes a short script to it, waits on lock
 * for the reader thread, then checks the text the reader collected.
 */
package cn.brivovia.game9.biz.util;

import cn.brivovia.game9.module.log.Logger;

import java.io.OutputStream;

/**
 * Root check: runs "id" in a su shell and looks for uid 0 in its output.
 */
public class RootUtil {

	/** StreamReaderThread notifies on it once the command output is read. */
	static final Object lock = new Object();

	private static final long TIMEOUT_MS = 10000L;

	public static boolean isRooted() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
			StreamReaderThread reader = new StreamReaderThread(process.getInputStream());
			String output;
			// Holding lock while starting the reader keeps it from notifying before wait releases
			// the monitor; after TIMEOUT_MS the output is taken anyway.
			synchronized (lock) {
				reader.start();
				OutputStream os = process.getOutputStream();
				os.write("id\necho BRIVOVIA_CMD_END\nexit\n".getBytes());
				os.flush();
				lock.wait(TIMEOUT_MS);
				output = reader.getOutput();
			}
			return output != null && output.contains("uid=0");
		} catch (Exception e) {
			Logger.warn(e);
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
