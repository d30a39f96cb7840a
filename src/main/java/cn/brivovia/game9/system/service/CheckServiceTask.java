package cn.brivovia.game9.system.service;

import android.content.Context;
import android.content.Intent;

import cn.brivovia.game9.lib.util.IoUtils;
import cn.brivovia.game9.module.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * One tick of CheckService's alarm: starts every registered service that is not running.
 */
class CheckServiceTask implements Runnable {
    final CheckService receiver;
    final Intent intent;
    final Context context;

    CheckServiceTask(CheckService receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        List classes;
        synchronized (CheckService.class) {
            classes = new ArrayList(CheckService.mList);
        }
        for (Object cls : classes) {
            String name = ((Class) cls).getName();
            if (!IoUtils.isServiceRunning(context, name)) {
                Logger.debug("%s restart %s", "CheckService#", name);
                try {
                    context.startService(new Intent(context, (Class) cls));
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
    }
}
