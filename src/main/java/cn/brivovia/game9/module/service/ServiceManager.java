package cn.brivovia.game9.module.service;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.system.service.CheckService;
import cn.brivovia.game9.system.service.DownloadService;
import cn.brivovia.game9.system.service.NotificationsPushService;

/**
 * Keeps the back-process services alive: registers them with CheckService, whose repeating alarm
 * restarts the registered services.
 */
public class ServiceManager {

    private static ServiceManager instance;

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    private ServiceManager() {
    }

    public void start() {
        CheckService.register(DownloadService.class);
        CheckService.register(NotificationsPushService.class);
        CheckService.start(BrivoViaClientApplication.getInstance());
    }
}
