/*
 * Delayed shutdown for BaseStartupActivity: stop stat sending, wait 800 ms, then kill this
 * process. killMainProcess runs it on its own named thread.
 */
package cn.brivovia.game9.activity;

import android.os.Process;

import cn.brivovia.game9.biz.stat.StatSendThread;
import cn.brivovia.game9.module.log.Logger;

/**
 * 延迟结束进程任务
 * 
 */
class KillMainProcessRunnable implements Runnable {
	final BaseStartupActivity activity;
	
	/**
	 * 构造延迟结束进程任务
	 * 
	 * @param activity Activity
	 */
	KillMainProcessRunnable(BaseStartupActivity activity) {
		this.activity = activity;
	}

	public void run() {
		StatSendThread.stopSending();
		try {
			Thread.sleep(800L);
		} catch (InterruptedException e) {
			// An interrupt is logged and the kill still follows.
			Logger.logException(e);
		}
		Process.killProcess(Process.myPid());
	}

}
