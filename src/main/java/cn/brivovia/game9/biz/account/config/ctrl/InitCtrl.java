/*
 * Runs account initialization once at a time. init refuses to start when internal storage has 2 MB
 * or less free, or when mounted, writable external storage has 1 MB or less free; either refusal
 * calls onEnd and then a failure onResult, with no onStart. Otherwise it sets initRunning under
 * initLock and starts an InitTask on a new thread. The task calls onInitComplete, which clears the
 * flag and reports success or failure from AccountState.signedUp.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

import android.os.Environment;

import cn.brivovia.game9.biz.account.common.ResultCode;
import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.request.AccountState;

import java.io.File;

public class InitCtrl {
	private static final Object initLock = new Object();
	private static boolean initRunning = false;

	public static void init(TaskListener listener) {
		AccountLogger.info("InitCtrl", "init", "应用机身存储剩余空间：" + DeviceUtils.getInternalFreeMb() + "MB");
		if (!DeviceUtils.hasFreeInternalSpace(2)) {
			listener.onEnd();
			listener.onResult(ResultCode.FAIL, "手机内存不足，初始化失败");
		} else {
			File externalDir = Environment.getExternalStorageDirectory();
			// External storage that is unmounted or read-only skips this check and lets
			// initialization go ahead.
			if ((Environment.getExternalStorageState().equals("mounted")) && (externalDir.canWrite()) && (!DeviceUtils.hasFreeExternalSpace(1))) {
				listener.onEnd();
				listener.onResult(ResultCode.FAIL, "SD卡空间不足，初始化失败");
			} else {
				// only one initialization may run at a time
				synchronized (initLock) {
					// A second caller arriving while a task runs gets no callback at all; only the
					// first listener is ever notified.
					if (initRunning)
						return;
					initRunning = true;
				}
				new Thread(new InitTask(listener)).start();
			}
		}
	}

	/**
	 * Runs on the InitTask thread, so the listener callbacks here run on that thread too.
	 */
	static void onInitComplete(TaskListener listener) {
		synchronized (initLock) {
			initRunning = false;
		}
		if (AccountState.signedUp) {
			listener.onStart();
			SystemConfigCtrl.loadAsync();
			listener.onEnd();
			listener.onResult(ResultCode.SUCC, "初始化成功");
		} else {
			listener.onEnd();
			listener.onResult(ResultCode.FAIL, "初始化失败");
		}
		AccountLogger.info("InitCtrl", "init", "回调初始化接口执行完毕");
	}
}
