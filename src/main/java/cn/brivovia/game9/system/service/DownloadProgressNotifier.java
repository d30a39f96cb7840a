/*
 * Reports the progress of one download record through its callbacks: it writes each state change
 * through the service's DAO, adds up bytes and speed across the record's group in
 * downloadService.recordGroups, and updates a status-bar notification while sending events through
 * BackProcMessenger and DownloadStateHelper. Records with the same game id and package name share
 * one task key, so they share one group list and, through downloadService.notifications, one
 * Notification object. Group-level output happens only when every record in the group has reached
 * the state the callback checks for. Success removes the group and hands its first record to the
 * service. Error stops the download and shows a retry-failed notification.
 */
package cn.brivovia.game9.system.service;

import android.app.Notification;
import android.os.Bundle;
import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.packagestate.DownloadStateHelper;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.pojo.DownloadEventData;
import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.download.HttpException;
import cn.brivovia.game9.module.download.DownloadTaskCallback;
import cn.brivovia.game9.module.download.NetworkException;
import cn.brivovia.game9.module.download.NotificationBuilder;
import cn.brivovia.game9.module.download.ServerException;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each callback is synchronized on this notifier only, so notifiers for other records of the same
 * group can still change the shared group list and Notification at the same time.
 */
class DownloadProgressNotifier implements DownloadTaskCallback {
	/**
	 * Acts as a mutable view model: callbacks set its text, visibility, icon and action fields,
	 * then call buildView to produce the notification's content view.
	 */
	NotificationBuilder notificationView;
	DownloadRecord downloadRecord;
	private String title;
	private String taskKey;
	/**
	 * Derived from taskKey.hashCode(), so every notifier for the same game and package posts to,
	 * and replaces, the same notification id.
	 */
	private int notificationId;
	Notification notification;
	final DownloadService downloadService;

	public DownloadProgressNotifier(DownloadService downloadService,
			DownloadRecord downloadRecord, String title) {
		this.downloadService = downloadService;
		this.downloadRecord = downloadRecord;
		this.title = title;

		// Game id and package name alone make up the key, so every record type of one game lands
		// in the same group and notification.
		taskKey = GameUtil.joinIdAndText(downloadRecord.gameId,
				downloadRecord.pkgName);
		notificationId = taskKey.hashCode();
		// An existing Notification is reused, so its creation time, flags and content stay shared
		// across notifiers; when and contentIntent are set only by the first notifier that creates
		// it.
		notification = downloadService.notifications.get(notificationId);
		if (notification == null) {
			notification = NotificationBuilder.newNotification(downloadService);
			notification.when = System.currentTimeMillis();
			notification.contentIntent = downloadService.app.getDownloadPendingIntent();
			downloadService.notifications.put(notificationId, notification);
		}

		if (notificationView == null) {
			notificationView = new NotificationBuilder(downloadService);
		}
	}

	@Override
	public synchronized void onWaiting() {
		Logger.debug("", new Object[0]);
		downloadRecord.downloadState = 0;
		downloadRecord.errorState = 100;
		// Type 0 records are stored by game id and package name, and all other records by their
		// own record id; every callback repeats this split.
		if (downloadRecord.type == 0) {
			downloadService.downloadDao.updateGameState(downloadRecord.gameId,
					downloadRecord.pkgName, -1, -1, 0);
		} else {
			downloadService.downloadDao.updateRecordState(downloadRecord.id, -1, -1,
					0);
		}

		List<DownloadRecord> recordGroup = downloadService.recordGroups
				.get(taskKey);
		if (recordGroup != null && recordGroup.size() > 0) {
			// the notification is only shown once every record of the group is queued
			boolean allFinished = true;
			// The loop stops at the first record that is not in state 0 or has type 1. For
			// example, a group of [type 0 state 0, type 1 state 0] never posts here.
			for (int i = 0; i < recordGroup.size(); i++) {
				DownloadRecord record = recordGroup.get(i);
				if (record.downloadState != 0) {
					allFinished = false;
					break;
				}

				if (record.type == 1) {
					allFinished = false;
					break;
				}
			}

			// These three fields are changed on the shared Notification even when nothing is
			// posted, so they carry over into the next notify from any notifier.
			notification.icon = R.drawable.notification_icon;
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.tickerText = title + "";
			if (allFinished) {
				// Totals here come from the stored game row, not from the in-memory group, because
				// the records in the group may not hold byte counts yet.
				JSONObject jsonObject = downloadService.downloadDao.queryGameProgress(
						downloadRecord.gameId, downloadRecord.pkgName);
				long downloadedBytes = 0;
				long fileLength = 0;
				try {
					if (jsonObject.has("downloadBytes")) {
						downloadedBytes = jsonObject.getLong("downloadBytes");
					}
					if (jsonObject.has("downloadLength")) {
						fileLength = jsonObject.getLong("downloadLength");
					}
				} catch (JSONException e) {
					// unreadable values are treated as zero
				}
				DownloadStateHelper.dispatchDownloadEvent(downloadRecord, "", downloadedBytes,
						fileLength);

				notificationView.title = title;
				notificationView.text1 = "";
				notificationView.text2 = "";
				notificationView.time = IoUtils.formatTime(notification.when);
				notificationView.progressVisibility = View.VISIBLE;
				notificationView.text1Visibility = View.VISIBLE;
				notificationView.text2Visibility = View.VISIBLE;
				notificationView.actionVisibility = View.GONE;
				notificationView.networkVisibility = View.GONE;
				notificationView.iconRes = R.drawable.icon_notify_download;
				notificationView.actionText = "";
				notificationView.setActionIntent(1, downloadRecord.gameId, downloadRecord.pkgName);
				notification.contentView = notificationView.buildView();
				downloadService.app.getNotificationManager().notify(
						notificationId, notification);
			}
		}
	}

	@Override
	public synchronized void onStart(long downloadedBytes, long fileLength) {
		Logger.debug("", downloadedBytes, fileLength);
		// A zero argument means "not supplied" and falls back to the record's value. For example,
		// onStart(0, 5000) with record.downloadedBytes 1200 stores 1200 and 5000. Only fileLength
		// is written back to the record.
		if (fileLength == 0) {
			fileLength = downloadRecord.fileLength;
		}

		if (downloadedBytes == 0) {
			downloadedBytes = downloadRecord.downloadedBytes;
		}

		downloadRecord.fileLength = fileLength;
		downloadRecord.downloadState = 1;
		if (downloadRecord.type == 0) {
			downloadService.downloadDao.updateGameState(downloadRecord.gameId,
					downloadRecord.pkgName, downloadedBytes, fileLength,
					1);
		} else {
			downloadService.downloadDao.updateRecordState(downloadRecord.id, downloadedBytes,
					fileLength, 1);
		}

		List<DownloadRecord> recordGroup = downloadService.recordGroups
				.get(taskKey);
		if (recordGroup != null && recordGroup.size() > 0) {
			long totalDownloaded = 0;
			long totalLength = 0;
			boolean canNotify = true;
			// Totals are added before the state check, so a break leaves partial sums; these are
			// harmless because they are sent only when the loop finishes with canNotify still
			// true.
			for (int i = 0; i < recordGroup.size(); i++) {
				DownloadRecord record = recordGroup.get(i);

				totalDownloaded += record.downloadedBytes;
				totalLength += record.fileLength;

				if (record.downloadState < 1) {
					canNotify = false;
					break;
				}

				if (downloadRecord.type == 1) {
					canNotify = false;
					break;
				}
			}
			if (canNotify) {
				downloadRecord.errorState = 100;
				// The length event carries the group totals and a fixed speed of 0.
				BackProcMessenger.sendMessage(
						EventType.DOWNLOAD_EVENT_RECEIVE_FILE_LENGTH.ordinal(),
						new DownloadEventData(downloadRecord, totalDownloaded,
								totalLength, 0));
			}
		}
	}

	@Override
	public synchronized void onProgress(long downloadedBytes, long fileLength,
			int downloadSpeed) {
		Logger.debug("", downloadedBytes, fileLength);
		// A progress report with zero length is dropped entirely, with nothing persisted and no
		// notification.
		if (fileLength == 0) {
			return;
		}

		downloadRecord.downloadSpeed = downloadSpeed;
		downloadRecord.downloadedBytes = downloadedBytes;

		if (downloadRecord.type == 0) {
			downloadService.downloadDao.updateGameState(downloadRecord.gameId,
					downloadRecord.pkgName, downloadedBytes, fileLength,
					1);
		} else {
			downloadService.downloadDao.updateRecordState(downloadRecord.id, downloadedBytes,
					fileLength, 1);
		}
		// The state is set after the DAO write; this record now passes the group's check of state
		// below 1, so only the other records can block the notification.
		downloadRecord.downloadState = 1;

		List<DownloadRecord> recordGroup = downloadService.recordGroups
				.get(taskKey);

		// With no group, the DAO write above still stands, but no event or notification is
		// produced.
		if (recordGroup == null) {
			return;
		}

		long totalDownloaded = 0;
		long totalLength = 0;
		boolean canNotify = true;
		int totalDownloadSpeed = 0;
		for (int i = 0; i < recordGroup.size(); i++) {
			DownloadRecord record = recordGroup.get(i);

			totalDownloaded += record.downloadedBytes;
			totalLength += record.fileLength;
			// Speeds are summed across the group, so records reporting 300 and 200 pass 500 to
			// notifyProgress.
			totalDownloadSpeed += record.downloadSpeed;

			if (record.downloadState < 1) {
				canNotify = false;
				break;
			}
		}

		// Downloaded bytes larger than the length are only logged; processing continues with these
		// totals.
		if (totalLength - totalDownloaded < 0) {
			Logger.warn("", totalLength, totalDownloaded);
		}

		if (canNotify) {
			downloadRecord.errorState = 100;
			notifyProgress(totalDownloaded, totalLength, totalDownloadSpeed);
		}
	}

	@Override
	public synchronized void onSpeedReset() {
		downloadRecord.downloadSpeed = 0;
	}

	@Override
	public synchronized void onRetry(int retryCount, int secondsRemain) {
		Logger.debug("" + retryCount + ""
				+ secondsRemain, new Object[0]);

		// State 4 and reason 300 are persisted before the group check, so the stored row changes
		// even when no retry notification is shown.
		downloadRecord.downloadState = 4;
		if (downloadRecord.type == 0) {
			downloadService.downloadDao
					.updateGameState(downloadRecord.gameId, downloadRecord.pkgName,
							downloadRecord.downloadedBytes,
							downloadRecord.fileLength,
							4, 300);
		} else {
			downloadService.downloadDao.updateRecordState(downloadRecord.id,
					downloadRecord.downloadedBytes, downloadRecord.fileLength,
					4, 300);
		}
		List<DownloadRecord> recordGroup = downloadService.recordGroups
				.get(taskKey);
		if (recordGroup != null && recordGroup.size() > 0) {
			boolean canNotify = true;

			long totalDownloaded = 0;
			long totalLength = 0;
			for (int i = 0; i < recordGroup.size(); i++) {
				DownloadRecord record = recordGroup.get(i);

				totalDownloaded += record.downloadedBytes;
				totalLength += record.fileLength;

				if (record.downloadState < 1) {
					canNotify = false;
					break;
				}
			}

			if (canNotify) {
				double percent = IoUtils.calculatePercent(totalDownloaded, totalLength);
				// The cast truncates, so 42.7 shows as 42 on the progress bar, while text2 formats
				// the unrounded value.
				notificationView.progress = (int) percent;
				// Assigning AUTO_CANCEL replaces NO_CLEAR, so the user can dismiss the
				// notification while a retry is pending.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationView.title = title;
				notificationView.networkVisibility = View.GONE;
				notificationView.text1Visibility = View.VISIBLE;
				notificationView.progressVisibility = View.VISIBLE;
				notificationView.text2Visibility = View.VISIBLE;
				notificationView.actionVisibility = View.VISIBLE;
				notificationView.text1 = "" + retryCount + "";
				notificationView.text2 = IoUtils.formatPercent(percent);
				Logger.debug(
						"" + notificationView.text2,
						new Object[0]);
				notificationView.iconRes = R.drawable.icon_notify_retry;
				notificationView.time = IoUtils.formatTime(notification.when);
				notificationView.actionText = "";
				notificationView.setActionIntent(1, downloadRecord.gameId, downloadRecord.pkgName);
				notification.contentView = notificationView.buildView();
				downloadService.app.getNotificationManager().notify(
						notificationId, notification);

				Bundle data = new Bundle();
				data.putInt("gameId", downloadRecord.gameId);
				data.putString("pkgName", downloadRecord.pkgName);
				data.putInt("retryCount", retryCount);
				data.putInt("seconds", secondsRemain);
				BackProcMessenger
						.sendMessage(EventType.DOWNLOAD_EVENT_RETRY.ordinal(), data);

				DownloadStateHelper.notifyRetrying(downloadRecord, retryCount, secondsRemain);
			}
		}
	}

	@Override
	public synchronized void onSuccess(long downloadedBytes, long fileLength,
			int totalRetry) {
		Logger.debug("" + downloadedBytes + ""
				+ fileLength, new Object[0]);

		// Clearing the speed keeps a finished record from adding to the group speed sum in later
		// progress callbacks.
		downloadRecord.downloadState = 3;
		downloadRecord.downloadSpeed = 0;
		downloadRecord.downloadedBytes = downloadedBytes;

		if (downloadRecord.type == 0) {
			downloadService.downloadDao.updateGameState(downloadRecord.gameId,
					downloadRecord.pkgName, downloadedBytes, fileLength,
					3);
			
			// isDownSuccess lets the success stat, and the group completion below, run only on a
			// record's first success callback; repeated calls return after the DAO write.
			if (downloadRecord.isDownSuccess) {
				return;
			}
			
			// The stat is a backtick-joined string of game id, file length and total retries, for
			// example "downapksuccess`12`5000`2".
			StatManager.getInstance().addStat("downapksuccess`"+downloadRecord.gameId+"`"+fileLength+"`"+totalRetry);
			
			downloadRecord.isDownSuccess = true;
		} else {
			downloadService.downloadDao.updateRecordState(downloadRecord.id, downloadedBytes,
					fileLength, 3);
			
			if (downloadRecord.isDownSuccess) {
				return;
			}
			
			StatManager.getInstance().addStat("downdatasuccess`"+downloadRecord.gameId+"`"+downloadRecord.id+"`"+fileLength+"_"+totalRetry);
			
			downloadRecord.isDownSuccess = true;
		}

		List<DownloadRecord> recordGroup = downloadService.recordGroups
				.get(taskKey);
		if (recordGroup != null) {
			boolean allSuccess = true;
			for (int i = 0; i < recordGroup.size(); i++) {
				DownloadRecord record = recordGroup.get(i);
				// Completion fires only from whichever record's success callback finds every
				// record of the group in state 3, which is the last record to finish.
				if (record.downloadState != 3) {
					allSuccess = false;
					break;
				}
			}

			if (allSuccess) {
				
				StatManager.getInstance().addStat("downsuccess`"+downloadRecord.gameId+"`"+fileLength+"`"+totalRetry+"_"+GameUtil.decodeText(downloadRecord.chId));
				
				// The first record of the group is the one reported and passed to
				// onDownloadComplete.
				DownloadRecord apkRecord = recordGroup.get(0);
				// only offer a manual install when neither auto nor silent install is on
				if (!downloadService.app.getPrefs().getBoolean(
						"auto_install", true)
						&& !downloadService.app.getPrefs().getBoolean(
								"silent_install", false)) {
					// With default preferences (auto_install true) this block is skipped, so no
					// install notification is posted here and the notification keeps its last
					// content.
					notification.tickerText = title + "";
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationView.title = title;
					notificationView.progressVisibility = View.VISIBLE;
					notificationView.text1Visibility = View.VISIBLE;
					notificationView.text2Visibility = View.GONE;
					notificationView.networkVisibility = View.GONE;
					notificationView.actionVisibility = View.GONE;
					notificationView.text1 = "下载完成，点击安装";
					notificationView.actionText = "";
					notificationView.iconRes = R.drawable.icon_notify_install;
					notificationView.time = IoUtils.formatTime(notification.when);
					// Action code 4 with the game id and package name sets what the install
					// notification does when tapped; the text tells the user to tap to install.
					notificationView.setActionIntent(4, downloadRecord.gameId, downloadRecord.pkgName);
					notification.contentView = notificationView.buildView();
					downloadService.app.getNotificationManager().notify(
							notificationId, notification);
				}

				// Each record's id is removed from activeTasks and the group is removed before
				// onDownloadComplete, so later callbacks for this key find no group.
				for (int i = 0; i < recordGroup.size(); i++) {
					downloadService.activeTasks.remove(Integer.valueOf(recordGroup.get(i).id));
				}
				downloadService.recordGroups.remove(taskKey);

				DownloadStateHelper.notifyDownloadState(apkRecord, "");

				downloadService.onDownloadComplete(apkRecord);
			}
		}
	}

	@Override
	public synchronized void onError(long downloadedBytes, Throwable e,
			int totalRetry) {
		Logger.debug("" + downloadedBytes, new Object[0]);
		Logger.error(e);

		// errorState is 100 after the waiting, start and progress paths, and this method replaces
		// it, so only the first error since the record last made progress counts as first.
		boolean firstError = false;
		if (downloadRecord.errorState == 100) {
			firstError = true;
		}

		downloadRecord.downloadedBytes = downloadedBytes;

		// The scan runs before this record's errorState changes. Stats are recorded only when this
		// is the first error and no record in the group reports isOnErrorState.
		boolean hadErrored = false;
		List<DownloadRecord> recordGroup = downloadService.recordGroups
				.get(taskKey);
		if (recordGroup != null) {
			for (int i = 0; i < recordGroup.size(); i++) {
				DownloadRecord record = recordGroup.get(i);
				if (record.isOnErrorState()) {
					hadErrored = true;
					break;
				}
			}
		}

		// 900 is an intermediate value; reason is chosen by the first matching type test below.
		// IOException gives 501, NetworkException gives 302 without a network or 301 with one,
		// ServerException gives 201, HttpException gives 301, and anything else keeps 900.
		downloadRecord.errorState = 900;
		downloadRecord.downloadState = 4;
		int reason = 900;

		if (e instanceof IOException) {
			String message = e.getMessage();
			if (message != null) {
				// Lower-casing lets "ENOSPC" and "No space" match. The toast tells the user that
				// storage is too full, while the reason stays 501.
				message = message.toLowerCase();
				if (message.contains("enospc")
						|| message.contains("no space")) {
					downloadService.app.showAnimationsToast(
							"内存卡空间不足,下载失败.", null, 0, 0);
				}
			}

			reason = 501;

			if (firstError && hadErrored == false) {
				StatManager.getInstance().addStat(downloadRecord.gameId+"`"+totalRetry+"_"+e.getMessage());
			}
		} else if (e instanceof NetworkException) {
			if (NetworkMonitor.getNetworkType() == NetworkState.UNAVAILABLE) {
				reason = 302;
			} else {
				reason = 301;
			}

			if (firstError && hadErrored == false) {
				StatManager.getInstance().addStat(downloadRecord.gameId+"`"+totalRetry+"_"+e.getMessage());
			}
		} else if (e instanceof ServerException) {
			reason = 201;

			if (firstError && hadErrored == false) {
				StatManager.getInstance().addStat(downloadRecord.gameId+"`"+totalRetry+"_"+e.getMessage());
			}
		} else if (e instanceof HttpException) {
			reason = 301;

			if (firstError && hadErrored == false) {
				StatManager.getInstance().addStat(downloadRecord.gameId+"`"+totalRetry+"_"+e.getMessage());
			}
		} else {
			if (firstError && hadErrored == false) {
				StatManager.getInstance().addStat(downloadRecord.gameId+"`"+totalRetry+"_"+e.getMessage());
			}
		}

		if (downloadRecord.type == 0) {
			downloadService.downloadDao
					.updateGameState(downloadRecord.gameId, downloadRecord.pkgName,
							downloadedBytes, downloadRecord.fileLength,
							downloadRecord.downloadState, reason);
		} else {
			downloadService.downloadDao.updateRecordState(downloadRecord.id, downloadedBytes,
					downloadRecord.fileLength, downloadRecord.downloadState,
					reason);
		}

		Logger.info(">>>> onError reason:"
				+ DownloadStateHelper.getErrorMessage(reason));

		// The final errorState is the chosen reason, and the same value is persisted above, so a
		// later onError no longer sees 100.
		downloadRecord.errorState = reason;
		downloadService
				.stopDownload(downloadRecord.gameId, downloadRecord.pkgName, true, true);

		DownloadStateHelper.notifyDownloadState(downloadRecord, "");

		// The group is looked up again after stopDownload. If it is gone, progress and text2 keep
		// the values from the last update.
		List<DownloadRecord> recordGroup2 = downloadService.recordGroups
				.get(taskKey);
		if (recordGroup2 != null) {
			long totalDownloaded = 0;
			long totalLength = 0;
			for (int i = 0; i < recordGroup2.size(); i++) {
				DownloadRecord record = recordGroup2.get(i);

				totalDownloaded += record.downloadedBytes;
				totalLength += record.fileLength;
			}

			if (totalLength - totalDownloaded < 0) {
				Logger.debug(""
						+ totalLength + ""
						+ totalDownloaded, new Object[0]);
			}

			// The percentage covers every record in the group, whatever its state.
			double percent = IoUtils.calculatePercent(totalDownloaded, totalLength);
			notificationView.progress = (int) percent;
			notificationView.text2 = IoUtils.formatPercent(percent);
		}

		
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationView.title = title;
		notificationView.progressVisibility = View.VISIBLE;
		notificationView.networkVisibility = View.GONE;
		notificationView.actionVisibility = View.VISIBLE;
		notificationView.text1Visibility = View.VISIBLE;
		notificationView.text2Visibility = View.VISIBLE;
		// Only reason 302 shows the network-interrupted text; every other reason tells the user to
		// try again later.
		if (reason == 302) {
			notificationView.text1 = "重试失败(网络中断)";
		} else {
			notificationView.text1 = "重试失败(稍后再试)";
		}
		notificationView.actionText = "";
		notificationView.time = IoUtils.formatTime(notification.when);
		notificationView.iconRes = R.drawable.icon_notify_pause;
		notificationView.setActionIntent(3, downloadRecord.gameId, downloadRecord.pkgName);
		notification.contentView = notificationView.buildView();
		
		// Only this notify is guarded, so a RuntimeException from the notification manager is
		// logged instead of escaping the error callback.
		try {
			downloadService.app.getNotificationManager().notify(notificationId,
					notification);
		} catch (RuntimeException e1) {
			Logger.error(e1);
		}
	}

	private void notifyProgress(long downloadedBytes, long totalLength,
			int downloadSpeedSum) {
		// A total length of zero or less stops the method before any event or notification, which
		// also keeps the percentage from dividing by zero.
		if (totalLength <= 0) {
			return;
		}
		downloadRecord.errorState = 100;
		BackProcMessenger.sendMessage(
				EventType.DOWNLOAD_EVENT_PROGRESS_UPDATE
						.ordinal(), new DownloadEventData(downloadRecord,
						downloadedBytes, totalLength, downloadSpeedSum));

		DownloadStateHelper.notifyProgress(downloadRecord, downloadedBytes,
				totalLength, downloadSpeedSum);
		double percent = IoUtils.calculatePercent(downloadedBytes, totalLength);

		String str1 = IoUtils.formatSpeed(downloadSpeedSum) + "";
		if (downloadSpeedSum > 0) {
			// Remaining time uses integer division of the bytes left by the summed speed. For
			// example, (10,000,000 − 4,000,000) / 200,000 = 30, which is passed to formatDuration
			// as 30000. A zero or negative result adds no time text.
			long second = (totalLength - downloadedBytes) / downloadSpeedSum;
			int secondRemain = (int)second;
			if (secondRemain > 0) {
				str1 = str1 + "" + IoUtils.formatDuration(secondRemain * 1000)
						+ ")";
			}
		}

		notificationView.title = title;
		notificationView.text1 = str1;
		notificationView.text2 = IoUtils.formatPercent(percent);
		notificationView.text1Visibility = View.VISIBLE;
		notificationView.text2Visibility = View.VISIBLE;
		notificationView.actionVisibility = View.VISIBLE;
		notificationView.progressVisibility = View.VISIBLE;
		notificationView.networkVisibility = View.VISIBLE;
		notificationView.time = IoUtils.formatTime(notification.when);
		notificationView.progress = (int) percent;
		notificationView.iconRes = R.drawable.icon_notify_download;
		notificationView.actionText = "";
		notificationView.setActionIntent(1, downloadRecord.gameId, downloadRecord.pkgName);
		notification.contentView = notificationView.buildView();
		// NO_CLEAR replaces any AUTO_CANCEL set by the retry or error paths, so the notification
		// cannot be dismissed while progress is being shown.
		notification.flags = Notification.FLAG_NO_CLEAR;
		downloadService.app.getNotificationManager().notify(notificationId,
				notification);
	}
}
