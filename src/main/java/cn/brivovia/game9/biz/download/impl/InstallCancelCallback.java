/*
 * Handles the Boolean outcome of cancelling an install. On success it only dismisses the
 * notification. On failure it also releases the installing or extracting state in the background
 * process, dismisses the notification and has the owner update the record's state.
 */
package cn.brivovia.game9.biz.download.impl;

import cn.brivovia.game9.biz.download.callback.ResultCallback;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;

class InstallCancelCallback implements ResultCallback {
	final DownloadTaskManager owner;
	final int notificationId;
	final DownloadRecord record;

	InstallCancelCallback(DownloadTaskManager owner, int notificationId,
                          DownloadRecord record){
		this.owner = owner;
		this.notificationId = notificationId;
		this.record = record;
	}

	@Override
	public void onResult(Object resultContent) {
        try {
            if ((Boolean) resultContent) {
				// cancel success
				owner.app.getNotificationManager().cancel(notificationId);
			}else{
				// cancel fail, release install/unzip lock
	            BackProcMessenger.sendMessage(EventType.PACKAGE_CLEAR_INSTALLING_OR_EXTRACTING_STATE.ordinal(), record);
	            owner.app.getNotificationManager().cancel(notificationId);
				
				// update record state
				owner.updateRecordState(record, true, false);
			}
        } finally {
			// Runs even when the cast or the cancellation throws, so the game state is reported
			// with -1 values and code 3 on every path.
			owner.statReporter.updateGameState(record.gameId, record.pkgName, -1L, -1L, 3);
        }
	}
}
