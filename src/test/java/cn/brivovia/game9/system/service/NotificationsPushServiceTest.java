package cn.brivovia.game9.system.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.brivovia.game9.activity.UserGuideActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.parcel.other.NotificationResult;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.system.receiver.NotificationsReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The push service as the system runs it: notices fetched from the stand-in (request 1601) are
 * stored, given alarms by their time fields and shown through the alarm receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPushServiceTest {
    /**
     * Durations in milliseconds.
     */
    private static final long MINUTE = 60000L;
    private static final long HOUR = 3600000L;
    private static final long DAY = 86400000L;

    /**
     * The zone in force before the test, restored in tearDown because localTimeIs changes the JVM
     * default.
     */
    private TimeZone savedZone;
    private Application app;
    /**
     * Only the latest started service is kept here, for tearDown to destroy.
     */
    private ServiceController<NotificationsPushService> controller;

    @Before
    public void setUp() throws Exception {
        Requests.reset();
        ApiServer.start();
        savedZone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        ApiServer.stop();
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void aNoticeFromTheStandInIsShownAtItsShowTimeAndTappingItOpensItsPage() throws Exception {
        // 06:00 local: notice 301 (shown 09:00-21:00) is not due yet
        localTimeIs(6);
        NotificationsPushService service = startService();
        // The start with the force action is what leads to the fetch the next wait depends on.
        service.onStartCommand(new Intent("cn.brivovia.game9.notifications.push.force"), 0, 1);

        // Serves the fetch request and runs the looper until an alarm with notice 301's type
        // exists.
        Requests.await("the notice's alarm", () -> alarmFor(301) != null);
        ScheduledAlarm alarm = alarmFor(301);
        long nine = todayAt(9, 0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm falls in the first 10 minutes of the show window, 09:00 to 09:10 local.
        assertTrue(alarm.triggerAtTime >= nine && alarm.triggerAtTime < nine + 10 * MINUTE);
        // At 06:00 nothing is shown yet.
        assertNull(shown(1008613));

        // the alarm goes off: the receiver hands it to the service, which shows the notice
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationsReceiver.class.getName(), fired.getComponent().getClassName());
        // Firing the pending intent broadcasts to NotificationsReceiver; idling the looper lets it
        // run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start;
        // Takes kept service starts until one has the fired action, dropping the others; running
        // out fails the test.
        do {
            start = Requests.takeStarted(NotificationsPushService.class);
            assertNotNull(start);
        } while (!fired.getAction().equals(start.getAction()));
        // The service is handed that intent as the system would, with start id 2.
        service.onStartCommand(start, 0, 2);
        Requests.await("the notification", () -> shown(1008613) != null);
        assertEquals("周末礼包加送", String.valueOf(shown(1008613).tickerText));

        // Tapping the notification sends its content intent; activity starts other than the
        // guide's are skipped.
        shown(1008613).contentIntent.send();
        Intent open;
        do {
            open = shadowOf(app).getNextStartedActivity();
            assertNotNull(open);
        } while (open.getComponent() == null
                || !UserGuideActivity.class.getName().equals(open.getComponent().getClassName()));
        // Extra keys and values are matched exactly as the app spells them.
        assertEquals("notifictions_jump_to_page", open.getStringExtra("request"));
        assertEquals("/gift.html", open.getStringExtra("notifications_targert_location"));
        assertEquals(301, open.getIntExtra("notifications_id", 0));
        // Notice 301 is of type 1.
        assertEquals(1, open.getIntExtra("notifications_type", 0));
    }

    @Test
    public void schedulingRules() throws Exception {
        // Noon local; every time below is relative to it.
        localTimeIs(12);
        long now = System.currentTimeMillis();
        NotificationsPushService service = startService();
        // Ten notices at once covering every case checked below; arguments are id, type, display
        // time, valid from, valid to, show start and show end.
        service.addNotifications(list(
                notice(401, 2, 0, now - DAY, now + 3 * DAY, "14:00:00", "15:00:00"),
                notice(402, 2, 0, now - DAY, now + 3 * DAY, "10:00:00", "13:00:00"),
                notice(403, 2, 0, now - DAY, now + 3 * DAY, "08:00:00", "09:00:00"),
                notice(404, 2, 0, now - DAY, todayAt(23, 0), "08:00:00", "09:00:00"),
                notice(405, 2, 0, now + DAY, now + 3 * DAY, "", ""),
                notice(406, 2, now + HOUR, 0, 0, "", ""),
                notice(407, 2, now - HOUR, 0, 0, "", ""),
                notice(408, 2, 0, 0, 0, "", ""),
                notice(409, 2, 0, 0, 0, "", ""),
                notice(410, 1, 0, 0, 0, "", "")));

        // before today's window: an alarm within its first 10 minutes
        long begin = todayAt(14, 0);
        // 14:00 to 15:00 is still ahead at noon, so the alarm falls between 14:00 and 14:10.
        assertTrue(alarmFor(401).triggerAtTime >= begin && alarmFor(401).triggerAtTime < begin + 10 * MINUTE);
        // over for today: the same spread tomorrow, unless tomorrow is past the validity
        begin = todayAt(8, 0) + DAY;
        // 08:00 to 09:00 is over at noon and the notice is valid three more days, so the alarm
        // falls between 08:00 and 08:10 tomorrow.
        assertTrue(alarmFor(403).triggerAtTime >= begin && alarmFor(403).triggerAtTime < begin + 10 * MINUTE);
        // Same window, but valid only until 23:00 today, so tomorrow is out.
        assertNull(alarmFor(404));
        // outside the validity window, or a display time already passed: nothing
        assertNull(alarmFor(405));
        // Its display time was an hour ago.
        assertNull(alarmFor(407));
        // a display time to come: an alarm at exactly that time
        assertEquals(now + HOUR, alarmFor(406).triggerAtTime);

        // shown now: inside the window, or no times at all; ids 1008611/1008612 in turn, type 1
        // always 1008613
        assertEquals("notice 409", String.valueOf(shown(1008611).tickerText));
        // 402 is inside its window at noon too and counts as shown, yet with only two type-2 ids
        // the three type-2 notices 402, 408 and 409 leave three notifications in all.
        assertEquals("notice 408", String.valueOf(shown(1008612).tickerText));
        assertEquals("notice 410", String.valueOf(shown(1008613).tickerText));
        assertEquals(3, shadowOf(notificationManager()).size());
        // versionCode marks what was shown: 1 for 402, shown, and 0 for 401, only scheduled.
        assertEquals(1, service.notificationDao.getByCode(402).versionCode);
        assertEquals(0, service.notificationDao.getByCode(401).versionCode);

        // the message's id is kept across starts of the service
        controller.destroy();
        service = startService();
        service.addNotifications(list(titled(notice(408, 2, 0, 0, 0, "", ""), "again")));
        assertEquals("again", String.valueOf(shown(1008612).tickerText));

        // the notifications setting is read on every start
        BrivoViaClientApplication.getInstance().getPrefs().edit().putBoolean("pref_receive_notifications", false).commit();
        // With the setting off, notice 411 is not shown and 1008613 keeps notice 410.
        service.onStartCommand(new Intent("cn.brivovia.game9.notifications.reset.interval"), 0, 3);
        service.addNotifications(list(notice(411, 1, 0, 0, 0, "", "")));
        assertEquals("notice 410", String.valueOf(shown(1008613).tickerText));
        BrivoViaClientApplication.getInstance().getPrefs().edit().putBoolean("pref_receive_notifications", true).commit();
        service.onStartCommand(new Intent("cn.brivovia.game9.notifications.reset.interval"), 0, 4);
        service.addNotifications(list(notice(412, 1, 0, 0, 0, "", "")));
        // With the setting back on, type 1 replaces what 1008613 shows.
        assertEquals("notice 412", String.valueOf(shown(1008613).tickerText));
    }

    private NotificationsPushService startService() {
        // create only; the tests call onStartCommand themselves when they need a start.
        controller = Robolectric.buildService(NotificationsPushService.class).create();
        return controller.get();
    }

    /** Picks the default time zone so that the local time of day is now hour:00. */
    private static void localTimeIs(int hour) {
        // Example: at 15:30 UTC with hour 6, the offset is 6 h minus 15.5 h, which is -9.5 h, so
        // local time reads 06:00; the milliseconds cancel, so it is exactly on the hour.
        long offset = hour * HOUR - System.currentTimeMillis() % DAY;
        // Kept within half a day: hour 23 at 01:00 UTC first gives +22 h, reduced to -2 h, which
        // lands on 23:00 of the previous day.
        if (offset >= DAY / 2) {
            offset -= DAY;
        } else if (offset < -DAY / 2) {
            offset += DAY;
        }
        // SimpleTimeZone has no daylight saving, so the offset holds all day; within ±12 h it fits
        // in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private static long todayAt(int hour, int minute) {
        // Uses the default zone set by localTimeIs, so the result is that local time on today's
        // date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static NotificationResult notice(int msgId, int typeId, long displayTime, long validStart,
                                             long validEnd, String showStart, String showEnd) {
        NotificationResult notice = new NotificationResult();
        notice.msgId = msgId;
        notice.typeId = typeId;
        notice.title = "notice " + msgId;
        notice.summary = "summary " + msgId;
        notice.targetLocation = "/notice/" + msgId + ".html";
        notice.displayTime = displayTime;
        notice.validStartTime = validStart;
        notice.validEndTime = validEnd;
        notice.showStartTime = showStart;
        notice.showEndTime = showEnd;
        return notice;
    }

    private static NotificationResult titled(NotificationResult notice, String title) {
        notice.title = title;
        return notice;
    }

    private static ArrayList list(NotificationResult... notices) {
        // A raw, mutable ArrayList, the form addNotifications is called with here.
        return new ArrayList(Arrays.asList(notices));
    }

    private ScheduledAlarm alarmFor(int msgId) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Copied before scanning so the loop reads a stable snapshot.
        for (ScheduledAlarm alarm : new ArrayList<ScheduledAlarm>(shadowOf(alarmManager).getScheduledAlarms())) {
            if (alarm.operation != null
                    && ("NotificationsIn" + msgId).equals(shadowOf(alarm.operation).getSavedIntent().getType())) {
                return alarm;
            }
        }
        return null;
    }

    private NotificationManager notificationManager() {
        // The app's own manager, whose shadow records notifications by id.
        return BrivoViaClientApplication.getInstance().getNotificationManager();
    }

    private Notification shown(int id) {
        // Null when no notification with that id is currently posted.
        return shadowOf(notificationManager()).getNotification(id);
    }
}
