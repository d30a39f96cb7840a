package cn.brivovia.game9.biz.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import cn.brivovia.game9.module.log.Logger;

class StreamReaderThread extends Thread {
	
	private BufferedReader reader;
	
	private String output;
	
	public StreamReaderThread(InputStream in) {
		setName(getClass().getSimpleName());
		reader = new BufferedReader(new InputStreamReader(in));
	}
	
	/**
	 * 获取输出结果
	 */
	public String getOutput() {
		return output;
	}

	@Override
	public void run() {
		// Holds RootUtil.lock for the whole read, so the notify in finally runs only after output
		// is set. The notify must be called while the lock is held.
		synchronized (RootUtil.lock) {
			try {
				String line;
				StringBuilder sb = new StringBuilder();
				while((line = reader.readLine()) != null) {
					// The BRIVOVIA_CMD_END line ends one command's output and is not kept. Each
					// kept line ends with '\n'. A read error leaves output null.
					if ("BRIVOVIA_CMD_END".equals(line)) {
						break;
					}
					sb.append(line).append('\n');
				}
				output = sb.toString();
			} catch (Exception e) {
				Logger.error(e);
				output = null;
			} finally {
				//通知在 RootUtil.lock 上等待的线程
				RootUtil.lock.notify();
			}
		}
	}
}
