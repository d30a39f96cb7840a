/*
 * A receiver driven by a repeating alarm: start schedules a broadcast, with this class name as the
 * action, every five minutes, and each delivery runs a CheckServiceTask on the thread pool.
 * register and unRegister keep a shared class list under the class lock.
 */
package cn.brivovia.game9.system.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.brivovia.game9.lib.thread.ThreadPools;

import java.util.ArrayList;
import java.util.List;

public class CheckService extends BroadcastReceiver {

	static final String action_check_service =CheckService.class.getName();
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		ThreadPools.runOnPool(new CheckServiceTask(this, intent, context));
	}
	
	public static void start(Context context) {
		Intent intent = new Intent(context, CheckService.class);
		intent.setAction(action_check_service);
		// Request code 0 and no flags, so calling start again reuses the same PendingIntent and
		// setRepeating replaces the earlier alarm instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
				5 * 60 * 1000, sender);
		
	}
	
	final static List mList = new ArrayList(0);
	public static synchronized void register(Class cls) {
		// Null and duplicate classes are ignored, so each class is listed at most once.
		if ((cls!= null) && (!mList.contains(cls))) mList.add(cls);
	}
	
	public static synchronized void unRegister(Class cls) {
		if ((cls!= null) && mList.contains(cls)) mList.remove(cls);
	}
}
