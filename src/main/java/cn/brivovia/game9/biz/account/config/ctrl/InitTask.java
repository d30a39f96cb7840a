/*
 * Does the initialization work off the caller's thread. It loads the local system config and
 * checks device verification. It cleans the token cache by deleting invalid game ids and
 * duplicates for both 0 and 1, migrates stored passwords and validates the device.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

import cn.brivovia.game9.biz.account.common.TaskListener;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.db.history.UcidGameDao;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.validation.DeviceValidator;
import cn.brivovia.game9.biz.account.request.AccountState;

final class InitTask
		implements Runnable {
	final TaskListener callback;

	InitTask(TaskListener callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		SystemConfigCtrl.loadLocalConfig();
		VerifyCodeCtrl.checkDeviceVerify();
		UcidGameDao ucidGameDao = StoreProvider.getTokenCache();
		ucidGameDao.deleteInvalidGameIds(0);
		ucidGameDao.deleteInvalidGameIds(1);
		ucidGameDao.removeDuplicates(0);
		ucidGameDao.removeDuplicates(1);
		StoreProvider.getAccountStore().migratePasswords();
		DeviceValidator.validate();
		AccountLogger.info("InitCtrl", "init", "迁移登录历史结束");
		// Set before the callback because onInitComplete reads it to choose success. An exception
		// earlier in run ends the thread first, so no callback fires and initRunning stays true.
		AccountState.signedUp = true;
		InitCtrl.onInitComplete(this.callback);
	}
}
