/*
 * Turns push data into system notifications and schedules or cancels time-based reminders through
 * AlarmManager. A shown notification carries a jump intent that opens UserGuideActivity with the
 * target location and type as extras. It is posted under the pushType id, so a later push with the
 * same id replaces it. Reminders are stored through NetGameNotificationDao, and each alarm is tied
 * to its database id: the broadcast intent's MIME type is "NetGameNotifications" plus that id,
 * which is how cancelNotifyAlarm finds the same PendingIntent again. Changes to a stored reminder
 * go through updateNotifyInfoAndSetAlarm, which cancels the old alarm before the row is rewritten.
 */
package cn.brivovia.game9.biz.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.UserGuideActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.NetGameNotificationDao;
import cn.brivovia.game9.model.pojo.GameNotifyInfo;
import cn.brivovia.game9.model.pojo.NetGameNotificationInfo;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.system.receiver.NotificationsReceiver;

import java.util.List;

/**
 * 推送通知工具类
 */
public class NotificationPushUtil {

	/**
	 * Builds an auto-cancelling notification with a custom RemoteViews layout showing the title,
	 * the text and the current time; tapping it fires the given intent as an activity.
	 */
	private static Notification buildNotification(Intent intent, GameNotifyInfo gii) {

		BrivoViaClientApplication ngca = BrivoViaClientApplication.getInstance();

		// pushType doubles as the PendingIntent request code; with flags 0 an existing matching
		// PendingIntent is reused, which is why createJumpIntent makes each intent distinct.
		PendingIntent pi = PendingIntent.getActivity(ngca, gii.pushType, intent, 0);

		long when = System.currentTimeMillis();

		Notification notification = new Notification(R.drawable.notification_icon, gii.title, when);

		RemoteViews contentView = new RemoteViews(ngca.getPackageName(), R.layout.custom_push_notification);
		contentView.setTextViewText(R.id.tvNotifTitle, gii.title);
		contentView.setTextViewText(R.id.tvNotifText, gii.text);
		contentView.setTextViewText(R.id.tvNotifTime, IoUtils.formatTime(System.currentTimeMillis()));
		notification.contentView = contentView;
		notification.contentIntent = pi;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	/**
	 * Builds the activity intent that a tapped notification launches; UserGuideActivity receives
	 * the request marker, target location, type and id as extras.
	 */
	public static Intent createJumpIntent(Context context, int notificationsType, String targetLocation, int notificationsId) {
		Intent intentJump2App = new Intent(context, UserGuideActivity.class);
		intentJump2App.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentJump2App.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentJump2App.putExtra("request", "notifictions_jump_to_page");
		intentJump2App.putExtra("bundle_key_from_main_activity", true);
		intentJump2App.putExtra("notifications_targert_location", targetLocation);
		intentJump2App.putExtra("notifications_type", notificationsType);
		intentJump2App.putExtra("notifications_id", notificationsId);

		// A timestamp MIME type makes each intent unequal under Intent.filterEquals, so
		// PendingIntents from separate calls do not collapse into one and each keeps its own
		// extras.
		intentJump2App.setType(System.currentTimeMillis() + "");

		return intentJump2App;
	}


	/**
	 * 更新开测通知的提醒,把新的信息保存到数据库,都到数据库的内容有修改才需要修改时间提醒
	 */
	public static void updateNotifyInfoAndSetAlarm(Context context, ContentValues values, NetGameNotificationInfo newInfo) {
		if (newInfo != null) {
			NetGameNotificationDao dao = ServiceLocator.get(NetGameNotificationDao.class);

			// Rows are matched by the pair targetId and alarmType.
			NetGameNotificationInfo oldInfo = dao.getByTargetAndType(newInfo.targetId, newInfo.alarmType);
			if (oldInfo != null) {
				// A change counts only if the new title or content is non-null and differs, or
				// getGiftTime is not -1 and differs; null and -1 mean "keep the stored value", so
				// an identical push causes no rescheduling.
				if ((newInfo.title != null && !newInfo.title.equals(oldInfo.title)) || (newInfo.content != null && !newInfo.content.equals(oldInfo.content))
						|| (newInfo.getGiftTime != -1 && newInfo.getGiftTime != oldInfo.getGiftTime)) {
					Logger.log("Notify#NotificationsPushUtil updateNotifyInfoAndSetAlarm start update alarm:%s , c:%s , time:%d", newInfo.title, newInfo.content,
							newInfo.getGiftTime);

					cancelNotifyAlarm(context, oldInfo.dbId);// 先取消之前设置的提醒
					// The row is rewritten from values, not from newInfo, and keeps oldInfo.dbId,
					// so the new alarm reuses that id.
					dao.updateByTargetAndType(values, newInfo.targetId, newInfo.alarmType);// 然后更新数据库
					setNotifyAlarm(context, newInfo.getGiftTime, oldInfo.dbId);//然后设置新的提醒
				}

			} else {
				// 如果数据库里面不存在,插入新数据并设置提醒
				Logger.log("Notify#NotificationsPushUtil updateNotifyInfoAndSetAlarm start insert alarm:%s , c:%s , time:%d", newInfo.title, newInfo.content,
						newInfo.getGiftTime);

				dao.insert(newInfo);
				
				// Reads the row back to learn the dbId assigned on insert, which the alarm needs
				// for its identifying type.
				NetGameNotificationInfo dbInfo=dao.getByUniqueKey(newInfo.gameId, newInfo.targetId, newInfo.alarmType, newInfo.getGiftTime, newInfo.title);
				
				setNotifyAlarm(context, dbInfo.getGiftTime, dbInfo.dbId);
			}
		}
	}

	/**
	 * 取消一个gameId和alarmType下的所有提醒
	 */
	public static void cancelNotifyAlarms(Context context, int gameId, int alarmType) {
		// 取消定时提醒并将数据库相关数据删除
		NetGameNotificationDao dao = ServiceLocator.get(NetGameNotificationDao.class);
		// The list is read before the delete so the dbIds of the removed rows are still known for
		// cancelling their alarms.
		List<NetGameNotificationInfo> oldInfos = dao.listByGameAndType(gameId, alarmType);
		dao.deleteByGameAndType(gameId, alarmType);
		// 遍历取消提醒
		for (NetGameNotificationInfo info : oldInfos) {
			cancelNotifyAlarm(context, info.dbId);
		}
	}

	/**
	 * Schedules a wake-up broadcast to NotificationsReceiver at getGiftTime, in wall-clock
	 * milliseconds. All alarms share request code 0, so the per-id type string is what keeps them
	 * apart. FLAG_UPDATE_CURRENT replaces the extras of an existing alarm for the same id.
	 */
	public static void setNotifyAlarm(Context context, long getGiftTime, int notifyId) {
		String type = "NetGameNotifications" + notifyId;// 标识

		Intent i = createReceiverIntent(context, "cn.brivovia.game9.notifications.showNotification", type);
		i.putExtra("_id", notifyId);
		i.putExtra("showType", 1);
		i.putExtra("getGiftTime", getGiftTime);
		i.putExtra("request", "notifictions_jump_to_page");
		PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, getGiftTime, broadcast);
	}

	/**
	 * Rebuilds an intent equal under filterEquals to the one from setNotifyAlarm (same component,
	 * action and type; extras are ignored for matching), so AlarmManager.cancel removes that
	 * alarm.
	 */
	public static void cancelNotifyAlarm(Context context, int notifyId) {
		String type = "NetGameNotifications" + notifyId;// 标识
		Intent i = createReceiverIntent(context, "cn.brivovia.game9.notifications.showNotification", type);
		// 移除定时提醒
		i.putExtra("request", "notifictions_jump_to_page");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, i, 0);
		am.cancel(broadcast);
	}

	public static Intent createReceiverIntent(Context context, String action, String type) {
		Intent i = new Intent(context, NotificationsReceiver.class);
		i.setAction(action);
		// An empty or null type leaves the intent untyped.
		if (!TextUtils.isEmpty(type)) {
			i.setType(type);
		}
		return i;
	}

	public static void showNotificationFromFields(int notificationsType, String targetLocation, String title, String text, int gameType, int pushType, int readState,
			long validEnd, int validStart, String content,int status2, String statType) {
		GameNotifyInfo info = new GameNotifyInfo();
		info.notificationsType = notificationsType;
		info.targetLocation = targetLocation;
		info.title = title;
		info.text = text;
		info.gameType = gameType;
		info.pushType = pushType;
		info.readState = readState;
		info.validEnd = validEnd;
		info.validStart = validStart;
		info.content=content;
		info.status2=status2;
		info.statType=statType;

		showNotification(info);
	}

	/**
	 * Packs three values into one id: a=3, b=2, c=1 gives 2000000 + 300 + 20 + 1 = 2000321. The
	 * digits stay separate only while b and c are between 0 and 9.
	 */
	public static int createNotifyId(int a, int b, int c) {
		return 2000000 + a * 100 + b * 10 + c;
	}

	/**
	 * Posts the notification and records side effects. readState, validEnd and validStart go out
	 * under the alarm type, target type and game id extra keys, and gameType fills the
	 * notifications_id extra.
	 */
	public static void showNotification(GameNotifyInfo gnInfo) {
		BrivoViaClientApplication ngca = BrivoViaClientApplication.getInstance();

		Intent intent = createJumpIntent(ngca, gnInfo.notificationsType, gnInfo.targetLocation, gnInfo.gameType);
		intent.putExtra("notification_alarm_type", gnInfo.readState);
		intent.putExtra("notification_target_type", gnInfo.validEnd);
		intent.putExtra("notification_gameId_type", gnInfo.validStart);
		intent.putExtra("notification_stat_type", gnInfo.statType);
		Notification notification = buildNotification(intent, gnInfo);
		NotificationManager notificationManager = ngca.getNotificationManager();

		// The id is pushType, so a new notification with the same pushType replaces the one shown.
		notificationManager.notify(gnInfo.pushType, notification);
		
		// A display stat is logged only when a statType is present.
		if(!TextUtils.isEmpty(gnInfo.statType)){
			StatManager.getInstance().addStat("noti_display", gnInfo.statType, "", "");
		}

		// For readState 6 the notification text also becomes the stored summary for the game whose
		// id travels in validStart.
		if (gnInfo.readState == 6) {
			InterestedGameManager.getInstance().updateGameSummary(gnInfo.validStart,gnInfo.text);
		}
	}
}
