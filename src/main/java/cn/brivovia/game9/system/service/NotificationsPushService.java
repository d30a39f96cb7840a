/*
 * Runs as a long-lived service that fetches pushed messages, stores them through NotificationDao
 * and decides for each one whether to show it now, set an AlarmManager alarm for it, or mark it
 * with status 2. onCreate registers command, alarm and flex-event listeners plus a package
 * add/remove receiver, and onDestroy removes the same set. onStartCommand hands each intent that
 * has an action to a NotificationActionTask on a thread pool. A CMD_PUSH_REFRESH command first
 * re-evaluates stored pending rows and then requests the list again; a finished request of type
 * 1601 goes to a NotificationSyncTask. Showing goes through dispatchNotification and
 * displayNotification, which take the notification id from a saved per-gameType map or from a
 * two-id rotating pool.
 */
package cn.brivovia.game9.system.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.biz.download.impl.PushMessageManager;
import cn.brivovia.game9.biz.notification.NotificationPushUtil;
import cn.brivovia.game9.biz.sync.FollowSyncScheduler;
import cn.brivovia.game9.biz.pullup.PullUpSocketService;
import cn.brivovia.game9.biz.splash.SplashManager;
import cn.brivovia.game9.biz.stat.StatManager;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.biz.util.JsonPrefs;
import cn.brivovia.game9.config.PrefKeys;
import cn.brivovia.game9.lib.net.NetworkMonitor;
import cn.brivovia.game9.lib.net.NetworkState;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.NotificationDao;
import cn.brivovia.game9.model.parcel.other.NotificationResult;
import cn.brivovia.game9.model.pojo.GameNotifyInfo;
import cn.brivovia.game9.model.pojo.NotifyCommand;
import cn.brivovia.game9.module.alarm.AlarmCenter;
import cn.brivovia.game9.module.alarm.AlarmListener;
import cn.brivovia.game9.module.alarm.AlarmUtils;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.command.CommandCenter;
import cn.brivovia.game9.module.command.CommandListener;
import cn.brivovia.game9.module.flex.FlexConfig;
import cn.brivovia.game9.net.request.RequestFactory;
import cn.brivovia.game9.system.receiver.NotificationsReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four listener interfaces so the service itself receives request results, the checks
 * and callbacks for alarms 1006 and 1008, flex parameter events and the three commands registered
 * in registerListeners.
 */
@SuppressLint("SimpleDateFormat")
public class NotificationsPushService extends Service implements RequestListener, AlarmListener,
        MessageListener,
        CommandListener {
    private NotificationsReceiver packageReceiver;
    /**
     * Maps gameType, as a string key, to the notification id it was shown with. It is loaded once
     * in onCreate from notifications_msgid_mate_notifyid, and displayNotification writes new pairs
     * only to preferences, not to this object.
     */
    private JSONObject msgIdNotifyIds;
    /**
     * Re-read from pref_receive_notifications (default true) on each start command that has an
     * action; while false, displayNotification shows nothing and leaves the stored status
     * untouched.
     */
    private boolean canDisplay = true;
    /**
     * Raw list of two Integer ids used for gameTypes with no saved id; the head is taken and moved
     * to the tail, so new gameTypes alternate 1008611, 1008612, 1008611.
     */
    private List notifyIdPool = new ArrayList(Arrays.asList(1008611, 1008612));
    BrivoViaClientApplication application;
    NotificationDao notificationDao;
    private PushHelper pushHelper;
    private PullUpSocketService pullUpController;
    NetworkState networkState;
    /**
     * Set to false by every onStartCommand call, whatever the intent holds.
     */
    private boolean startPending = true;

    public void onCreate() {
        super.onCreate();
        Logger.info("Notify#NotificationsPushService onCreate");
        this.application = ((BrivoViaClientApplication) getApplication());

        this.pushHelper = new PushHelper(this);
        this.pushHelper.init();
        this.pullUpController = new PullUpSocketService(this);
        this.pullUpController.start();

        this.notificationDao = ((NotificationDao) ServiceLocator.get(NotificationDao.class));
        this.networkState = NetworkMonitor.getNetworkType();
        registerListeners();
        this.application.getEventCenter().addListener(EventType.FLEX_PARAM_CHANGES, this);

        this.msgIdNotifyIds = JsonPrefs.loadJsonPref("notifications_msgid_mate_notifyid");
        this.packageReceiver = new NotificationsReceiver();
        IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match no install or removal events.
        packageFilter.addDataScheme("package");
        registerReceiver(this.packageReceiver, packageFilter);
        // On API 17 and below the service is put in the foreground with an empty Notification,
        // using the class hash code as its id.
        if (Build.VERSION.SDK_INT <= 17) {
            startForeground(NotificationsPushService.class.hashCode(), new Notification());
        }
        FollowSyncScheduler.schedule(this);

        PushMessageManager.getInstance().notifyAllRecords();
    }

    /**
     * The command names and alarm ids here must match unregisterListeners and the cases handled in
     * shouldTrigger and onAlarm.
     */
    private void registerListeners() {

        CommandCenter.getInstance().register(CommandCenter.CMD_PUSH_REFRESH, this);//推送消息
        CommandCenter.getInstance().register(CommandCenter.CMD_PUSH_INTERESTED, this);// 关注的游戏通知
        CommandCenter.getInstance().register(CommandCenter.CMD_REQUEST_TYPE, this);
        // 监听定时器
        AlarmCenter.getInstance().registerListener(1006, this);
        AlarmCenter.getInstance().registerListener(1008, this);
    }

    private void unregisterListeners() {

        CommandCenter.getInstance().unregisterListener(CommandCenter.CMD_PUSH_REFRESH);
        CommandCenter.getInstance().unregisterListener(CommandCenter.CMD_PUSH_INTERESTED);
        CommandCenter.getInstance().unregisterListener(CommandCenter.CMD_REQUEST_TYPE);
        AlarmCenter.getInstance().unregisterListener(1006);
        AlarmCenter.getInstance().unregisterListener(1008);
    }

    public void onDestroy() {
        Logger.info("Notify#NotificationsPushService onDestroy");
        unregisterListeners();
        unregisterReceiver(this.packageReceiver);
        this.application.getEventCenter().removeListener(EventType.FLEX_PARAM_CHANGES, this);
        this.pushHelper.release();
        this.pullUpController.stop();
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // After the process is killed, a START_STICKY restart delivers a null intent, so a null
        // intent or action only clears startPending and does no other work.
        if (intent == null) {
            this.startPending = false;
            return START_STICKY;
        }
        final String action = intent.getAction();
        if (action == null) {
            this.startPending = false;
            return START_STICKY;
        }

        Logger.debug("Notify#NotificationsPushService onStartCommand action: %s", action);

        this.startPending = false;
        Logger.debug("Notify#onStartComman Action:" + action);
        // Refreshed before the task is queued, so anything that task displays uses the current
        // setting.
        this.canDisplay = this.application.getPrefs().getBoolean("pref_receive_notifications", true);

        // onStartCommand runs on the main thread, so the action itself is handled off it by
        // NotificationActionTask.
        ThreadPools.runOnPool(new NotificationActionTask(this, intent, action));

        return START_STICKY;
    }

    /**
     * Returns pref_init_time only while the current time is before pref_init_time_valida. Once
     * that deadline passes, or if a read throws, it returns 0, and requestNotificationsPush then
     * leaves inittime out. With both prefs unset the deadline is 0, so the result is 0.
     */
    private long getInitTime() {
        try {
            SharedPreferences prefs = this.application.getPrefs();
            long init = prefs.getLong("pref_init_time", 0L);
            long val = prefs.getLong("pref_init_time_valida", 0L);
            if (System.currentTimeMillis() < val)
                return init;
        } catch (Exception e) {
            Logger.warn(e);
        }
        return 0L;
    }

    final void requestNotificationsPush() {
        // If building the body throws part way through, the fields put so far are still sent.
        JSONObject applistJson = new JSONObject();
        try {
            applistJson.put("ucid", "");
            applistJson.put("lasttime", GameUtil.getLastStartUpTime());
            applistJson.put("applist", "[]");
            applistJson.put("netenv", NetworkMonitor.getNetworkType().getEnvironment());

            long inittime = getInitTime();
            if (inittime != 0L)
                applistJson.put("inittime", inittime);
        } catch (Exception e) {
            Logger.logError(e);
        }

        long lastRequestStatTime = BrivoViaClientApplication.getInstance().getPrefs().getLong(PrefKeys.msgRequestStatTime, 0);
        // The stat line is recorded only when the stored time fails IoUtils.isToday or is
        // not earlier than now. The stored time is then set to now. Fields are backtick separated:
        // msg_request`time`version`network.
        if (!IoUtils.isToday(lastRequestStatTime) || lastRequestStatTime >= System.currentTimeMillis()) {
            String statData = String.format("msg_request`%s`%s`%s",
                    IoUtils.formatTime(System.currentTimeMillis()),
                    this.application.getInitVersionName(),
                    NetworkMonitor.getNetworkType().getEnvironment()
            );
            StatManager.getInstance().addStat(statData);
            BrivoViaClientApplication.getInstance().getPrefs().edit()
                    .putLong(PrefKeys.msgRequestStatTime, System.currentTimeMillis())
                    .commit();

            Logger.debug("Notify#NotificationsPushService getNotificationsPost stat : " + statData);
        }

        // The service is passed as listener, so the reply reaches onRequestFinished or
        // onRequestError.
        BrivoViaClientApplication.getInstance().getRequestSender().execute(RequestFactory.createNoticeListRequest(applistJson.toString()), this);

        // Written whether or not the request later succeeds, so it marks the attempt rather than a
        // received reply.
        this.application.getPrefs().edit().putLong("notifications_push_last_time", System.currentTimeMillis()).commit();
    }

    /**
     * Upserts each result into the DAO, adds a msg_receive stat and runs it through
     * dispatchNotificationTime with one shared now. It then saves every seen gameType under a key
     * chosen by notifications_push_network_state. A null list does nothing; an exception stops the
     * loop and skips the save, leaving rows already written.
     */
    void addNotifications(ArrayList list) {
        if (list != null) {
            long now = new Date().getTime();
            try {
                boolean isFromNetwork = this.application.getPrefs().getBoolean("notifications_push_network_state", false);
                Map ids = new HashMap();

                // Every gameType in the batch gets this same value: the batch time in
                // milliseconds, as a string.
                String idTime = String.valueOf(System.currentTimeMillis());

                for (int pos = 0; pos < list.size(); pos++) {
                    NotificationResult rs = (NotificationResult) list.get(pos);

                    GameNotifyInfo notifyObj = new GameNotifyInfo(rs.msgId, rs.typeId,
                            rs.title, rs.summary, rs.displayTime,
                            rs.targetLocation, 0, rs.validStartTime,
                            rs.validEndTime, rs.showStartTime, rs.showEndTime);

                    // Existence is looked up by msgId, so a message already stored is updated in
                    // place rather than inserted again.
                    GameNotifyInfo temp = this.notificationDao.getByCode(rs.msgId);
                    ids.put(String.valueOf(notifyObj.gameType), idTime);

                    if (temp != null)
                        this.notificationDao.update(notifyObj);
                    else
                        this.notificationDao.insertIgnore(notifyObj);
                    StatManager.getInstance().addStat("msg_receive`" + notifyObj.gameType + "`" + notifyObj.id + "`");

                    // This may show the message or set an alarm; the stored row's status changes
                    // here only through displayNotification, which sets it to 1.
                    notifyObj = dispatchNotificationTime(notifyObj, now);
                    Logger.debug("Notify#NotificationsPushService addNotificationsByJsArray msg_receive`" + notifyObj.gameType + "`" + notifyObj.id + "`");
                }
                if (isFromNetwork) {
                    JsonPrefs.savePrefMap(ids, "notifications_push_network_ids");
                } else {
                    JsonPrefs.savePrefMap(ids, "notifications_push_normal_ids");
                }
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
    }


    /**
     * Chooses when to show a message whose daily window is beginTime to endTime today. Status 0
     * means an alarm is set, 1 means shown, 2 means no slot before updateTime. Example, window
     * 09:00 to 18:00: at 09:04 a random moment within 10 minutes after 09:00 is drawn; if it is
     * 09:02 the message shows now, if 09:07 an alarm is set for 09:07. At 12:00 it shows at once;
     * at 19:00 it moves to tomorrow's window if that is still before updateTime.
     */
    private void scheduleForDisplayTime(GameNotifyInfo notifyObj, Long now, long dateMilSec, long beginTime, long endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        boolean isAfterBegin = now >= beginTime;
        boolean within10MinutesAfterBegin = now <= beginTime + 600000;
        boolean beforeEndTime = now < endTime;
        if (!isAfterBegin) {
            long random;
            // Before the window opens, the alarm goes at beginTime plus a random offset. The limit
            // is 600000 ms unless updateTime is at most 1,200,000, in which case it is updateTime
            // minus beginTime.
            long limit = 600000L + 600000 >= notifyObj.updateTime ? notifyObj.updateTime - beginTime : 600000L;

            random = IoUtils.randomWithinLimit((int) limit).intValue() + beginTime;

            Logger.debug("Notify#NotificationsPushService doSomeNotifyJob have not to the display time today, random sdf= %s ,code = %d", sdf.format(random), notifyObj.gameType);
            scheduleAlarm(this, notifyObj.gameType, random);
            notifyObj.status = 0;
        } else if (within10MinutesAfterBegin) {
            long random;
            random = beginTime + IoUtils.randomWithinLimit(600000).intValue();

            if (now.longValue() > random) {
                Logger.debug("Notify#NotificationsPushService doSomeNotifyJob greater than today's display time and in 10 minutes ago, the random time is over the current time, random sdf=%s ,code = %d", sdf.format(random), notifyObj.gameType);
                dispatchNotification(notifyObj);
                notifyObj.status = 1;
            } else {
                Logger.debug("Notify#NotificationsPushService doSomeNotifyJob greater than today's display time and in 10 minutes ago, random sdf=%s ,code = %d", sdf.format(random), notifyObj.gameType);
                scheduleAlarm(this, notifyObj.gameType, random);
                notifyObj.status = 0;
            }
        } else if (beforeEndTime) {
            Logger.debug("Notify#NotificationsPushService doSomeNotifyJob current time greater than display time after 10 minutes and less than display end time. code = %d", notifyObj.gameType);
            dispatchNotification(notifyObj);
            notifyObj.status = 1;
        } else {
            // 86400000 ms is one day, so tomorrowSection is tomorrow's begin time. A slot is
            // scheduled only if it falls before updateTime, and the offset limit is cut to
            // updateTime minus tomorrowSection when that is under 10 minutes.
            long tomorrowSection = 86400000L + beginTime;
            if (tomorrowSection < notifyObj.updateTime) {
                long random;
                long limit = 600000 + tomorrowSection > notifyObj.updateTime ? notifyObj.updateTime - tomorrowSection : 600000L;
                random = tomorrowSection + IoUtils.randomWithinLimit((int) limit).intValue();

                Logger.debug("Notify#NotificationsPushService doSomeNotifyJob tomorrow display time. random sdf=%s ,code = %d", sdf.format(random),
                        Integer.valueOf(notifyObj.gameType));
                scheduleAlarm(this, notifyObj.gameType, random);
                notifyObj.status = 0;
            } else {
                // Status 2 is the same value used for messages outside their valid range.
                notifyObj.status = 2;
            }
        }
    }

    /**
     * Picks the timing mode from the fields. With a non-zero createTime the message is valid only
     * strictly between createTime and updateTime, and iconUrl and iconPath, parsed as HH:mm:ss,
     * give today's window. With only createTime2 set, that value is a one-shot alarm time; with
     * neither, the message is shown at once. Any exception, such as a string that fails to parse
     * or a null iconUrl, is logged and the object is returned with whatever status was set.
     */
    private GameNotifyInfo dispatchNotificationTime(GameNotifyInfo notifyObj, long now) {
        try {
            if (0 != notifyObj.createTime) {
                if ((now > notifyObj.createTime) && (now < notifyObj.updateTime)) {
                    // Both window strings must be non-empty; if either is empty the message is
                    // shown at once and its status field is left unchanged.
                    if ((!notifyObj.iconUrl.equals("")) && (!notifyObj.iconPath.equals(""))) {

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

                        // Today's yyyyMMdd date is joined with each time string, so for iconUrl
                        // "09:00:00" beginTime is today's local midnight plus nine hours.
                        long dateMilSec = sdf.parse(sdf.format(now)).getTime();
                        long beginTime = sdf3.parse(sdf.format(now) + " " + notifyObj.iconUrl).getTime();
                        long endTime = sdf3.parse(sdf.format(now) + " " + notifyObj.iconPath).getTime();

                        scheduleForDisplayTime(notifyObj, now, dateMilSec, beginTime, endTime);
                    } else {
                        Logger.debug("Notify#NotificationsPushService showNotify if display time is null. random sdf = , code = " + notifyObj.gameType);
                        dispatchNotification(notifyObj);
                    }
                } else {
                    notifyObj.status = 2;
                }
            } else if (0 != notifyObj.createTime2) {
                // A createTime2 already passed gets status 2; one still ahead gets an alarm at
                // exactly that time, with no random offset.
                if (now > notifyObj.createTime2) {
                    notifyObj.status = 2;
                } else {
                    scheduleAlarm(getApplicationContext(), notifyObj.gameType, notifyObj.createTime2);
                    notifyObj.status = 0;
                }
            } else {
                dispatchNotification(notifyObj);
                notifyObj.status = 1;
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        return notifyObj;
    }

    /**
     * id 2 is displayed unless the app is on a special channel and pref_init_time is less than
     * 604800000 ms (7 days) old; in that case nothing is shown and no stat is added. Every other
     * id is displayed.
     */
    void dispatchNotification(GameNotifyInfo notifyObj) {
        switch (notifyObj.id) {
            case 2:
                if (GameUtil.isSpecialChannel(this)
                        && this.application.getPrefs().getLong("pref_init_time", 0L) + 604800000 > System
                        .currentTimeMillis())
                    break;
            default:
                displayNotification(notifyObj, 1008611 + notifyObj.gameType);
        }
    }


    /**
     * Sets notifyObj.pushType before showing. id 1 always gets 1008613, a gameType found in
     * msgIdNotifyIds reuses its saved value, and any other message takes the next id from
     * notifyIdPool, which is then saved for that gameType. After NotificationPushUtil shows it,
     * the stored status becomes 1 and a msg_display stat is added.
     */
    private void displayNotification(GameNotifyInfo notifyObj, int notId) {
        if ((this.canDisplay) && (notifyObj != null)) {

            this.application.getNotificationManager();
            if (notifyObj.id == 1)
                notifyObj.pushType = 1008613;


            else if ((this.msgIdNotifyIds != null) && (this.msgIdNotifyIds.length() > 0) && (this.msgIdNotifyIds.has("" + notifyObj.gameType)))
                try {
                    // If getInt throws, pushType keeps its earlier value and display still goes
                    // ahead.
                    notifyObj.pushType = this.msgIdNotifyIds.getInt("" + notifyObj.gameType);
                } catch (JSONException e) {
                    Logger.warn(e);
                }
            else {
                // Example: pool [1008611, 1008612] yields 1008611 and becomes [1008612, 1008611],
                // so the next new gameType gets 1008612.
                notifyObj.pushType = ((Integer) this.notifyIdPool.get(0)).intValue();
                this.notifyIdPool.remove(0);
                this.notifyIdPool.add(Integer.valueOf(notifyObj.pushType));

                Map notifyIds = new HashMap();
                notifyIds.put("" + notifyObj.gameType, notifyObj.pushType + "");
                JsonPrefs.savePrefMap(notifyIds, "notifications_msgid_mate_notifyid");
            }
            NotificationPushUtil.showNotification(notifyObj);
            Logger.debug("Notify#NotificationsPushService notifyObject %d, %d", notifyIdPool.get(0), notifyIdPool.get(1));
            this.notificationDao.updateStatusByCode(notifyObj.gameType, 1);
            StatManager.getInstance().addStat("msg_display`" + notifyObj.gameType + "`" + notifyObj.id + "`");
            Logger.debug("Notify#NotificationsPushService notifyObject msg_display`" + notifyObj.gameType + "`" + notifyObj.status + "`");
        }
    }

    /**
     * Sends a broadcast carrying the message code under notifictionsCode and the request value
     * notifictions_jump_to_page. Request code and flags are both 0, so codes get separate alarms
     * only if the intents from createReceiverIntent differ under Intent.filterEquals. Setting an
     * alarm with a matching PendingIntent replaces the earlier alarm.
     */
    private void scheduleAlarm(Context context, int notifictionsCode, long time) {
        Intent alarmIntent = NotificationPushUtil.createReceiverIntent(context, "cn.brivovia.game9.notifications.showNotification", "NotificationsIn" + notifictionsCode);
        alarmIntent.putExtra("notifictionsCode", notifictionsCode);
        alarmIntent.putExtra("request", "notifictions_jump_to_page");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService("alarm");

        // Type 0 is AlarmManager.RTC_WAKEUP, so time is wall-clock epoch milliseconds and the
        // alarm wakes the device; from API 19, set() may fire late.
        mgr.set(0, time, pendingIntent);
    }

    /**
     * Re-evaluates every stored row with status 0 against one shared current time, so rows waiting
     * on an alarm are rescheduled, shown, or set to status 2 on the object. A null or empty result
     * does nothing.
     */
    final void processPendingNotifications() {
        List pendingNotifications = this.notificationDao.queryByStatusAndType(0, null);
        if ((pendingNotifications != null) && (pendingNotifications.size() > 0)) {
            long now = System.currentTimeMillis();
            for (Iterator iterator = pendingNotifications.iterator(); iterator.hasNext(); ) {
                GameNotifyInfo notify = (GameNotifyInfo) iterator.next();
                dispatchNotificationTime(notify, now);
            }
        }
    }

    public void onLowMemory() {
        Logger.info("Notify#NotificationsPushService onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onMessage(Message2 msg) {
        // A flex update that contains check_interested_game_interval runs the 1006 alarm work
        // directly, without shouldTrigger, and that also resets its last-run time. A payload that
        // is not JSON is printed and otherwise ignored.
        switch (msg.type) {
            case FLEX_PARAM_CHANGES: {
                String str = String.valueOf(msg.payload);
                try {
                    JSONObject json = new JSONObject(str);
                    if (json.has("check_interested_game_interval")) {
                        onAlarm(1006);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle result) {
        // 1601 results are processed on a pool thread, 7005 follow-message results on the
        // callback's own thread; other request types do nothing.
        switch (request.getRequestType()) {
            case 1601:
                ThreadPools.runOnPool(new NotificationSyncTask(this, result));
                break;
            case 7005:
                InterestedGameManager.getInstance().handleFollowMessages(result);
                break;
        }
    }

    @Override
    public void onRequestError(Request request, Bundle result, int httpCode, int errorType) {
    }

    @Override
    public boolean shouldTrigger(int alarmType) {
        boolean shouldTrigger = false;
        // 1008 always fires. 1006 fires only when check_interested_game_interval (default 600000
        // ms, 10 minutes) has passed since notification_to_net_game_show_last_time, which onAlarm
        // writes. Any other type returns false.
        switch (alarmType) {
            case 1008:
                shouldTrigger = true;
                break;
            case 1006:
                shouldTrigger = AlarmUtils.isTimeElapsed("notification_to_net_game_show_last_time", 0L,
                        FlexConfig.getLong("check_interested_game_interval",
                                600000L));
                Logger.debug("alarm#ALARM_TYPE_NOTIFICATION_TO_NETGAME_SHOW:" + shouldTrigger);
        }
        return shouldTrigger;
    }

    @Override
    public void onAlarm(int alarmType) {
        // Each branch writes its last-run time before doing the work, so a run that fails part way
        // still resets the interval for 1006.
        switch (alarmType) {
            case 1008:
                this.application.getPrefs().edit()
                        .putLong("prefs_key_notification_check_promote_splash_last_time",
                                System.currentTimeMillis()).commit();
                String promoteSplashData = this.application.getPrefs().getString("prefs_key_new_promote_splash_data", null);
                if (!TextUtils.isEmpty(promoteSplashData)) {
                    SplashManager.handlePromoteSplash(promoteSplashData);
                }
                break;
            case 1006:
                this.application.getPrefs().edit().putLong("notification_to_net_game_show_last_time",
                        System.currentTimeMillis()).commit();
                // Interested-game state is synced here only when no account is logged in.
                if (BrivoViaClientApplication.getInstance().getAccountManager().isLoggedIn() == false) {
                    InterestedGameManager.getInstance().syncInterestedGameState(this.application);
                }
                break;
        }
    }

    /**
     * typeId may be null, as when CMD_REQUEST_TYPE arrives without a typeId extra.
     */
    void requestNotificationType(Integer typeId) {
        BrivoViaClientApplication.getInstance().getRequestSender()
                .execute(
                        RequestFactory.createFollowMsgListRequest(typeId),
                        this);
    }

    final void syncSettings() {
        if (BrivoViaClientApplication.getInstance().getAccountManager().isLoggedIn()) {
            BridgeDispatcher.syncFollowList(true, true, true);
        }
    }

    /**
     * Returns false for every command, including unknown ones. CMD_PUSH_REFRESH re-evaluates
     * stored pending rows before asking for the new list.
     */
    @Override
    public boolean onNotifyCommand(NotifyCommand command) {
        String cmd = command.getCmd();

        if (cmd.equals(CommandCenter.CMD_PUSH_REFRESH)) {
            processPendingNotifications();
            requestNotificationsPush();
        } else if (cmd.equals(CommandCenter.CMD_PUSH_INTERESTED)) {//  关注的游戏通知
            PushMessageManager.getInstance().registerRequestListener();
        } else if (cmd.equals(CommandCenter.CMD_REQUEST_TYPE)) {
            // A typeId extra that is not an Integer throws ClassCastException at this cast.
            requestNotificationType(command.getExt() != null && command.getExt().containsKey("typeId") ? (Integer) command.getExt().get("typeId") : null);
        }
        return false;
    }
}
