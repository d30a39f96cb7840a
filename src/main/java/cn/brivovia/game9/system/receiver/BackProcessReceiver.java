/*
 * Any broadcast it receives starts the download and notification push services; the
 * demo-finish-download action also sends DEMO_FINISH_BEGIN_DOWNLOAD, by its ordinal, through
 * BackProcMessenger with a null string.
 */
package cn.brivovia.game9.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.system.service.DownloadService;
import cn.brivovia.game9.system.service.NotificationsPushService;

public class BackProcessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		/**
		 * 启动下载服务和通知推送服务。
		 */
		startServices(context);
		
		
		if ("cn.brivovia.game9.demo.finish.download".equals(intent.getAction())) {
			BackProcMessenger.sendMessage(EventType.DEMO_FINISH_BEGIN_DOWNLOAD.ordinal(), (String) null);
		}
	}
	
	
	/**
	 * Both intents use the application context, and the method is static so other code can start
	 * the two services the same way.
	 */
	public static void startServices(Context context) {
		context.startService(new Intent(context.getApplicationContext(), DownloadService.class));
		context.startService(new Intent(context.getApplicationContext(), NotificationsPushService.class));
	}

}
