/*
 * Handles package-removed broadcasts by taking the package name from the data string and running
 * an UninstallAutoDeleteTask for it on the thread pool.
 */
package cn.brivovia.game9.system.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.lib.thread.ThreadPools;

public class UninstallAutoDeletePacketReceiver extends BroadcastReceiver {

	public static final String UNINSTALL_APP_ACTION = "android.intent.action.PACKAGE_REMOVED";
	
	BrivoViaClientApplication mAPP;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(UNINSTALL_APP_ACTION)
        		&& intent.getDataString() != null) {
            // Set before the task is submitted, because the task reads the application through
            // this field.
            mAPP = BrivoViaClientApplication.getInstance();
            String data = intent.getDataString();
            // The data looks like package:com.example.game, so the text after the first colon is
            // kept; with no colon, indexOf gives -1 and the whole string is kept.
            String packageName = data.substring(data.indexOf(":") + 1);

            ThreadPools.runOnPool(new UninstallAutoDeleteTask(this, packageName));
        }
	}

}
