/*
 * Cleans up after a package is removed. Nearly all cleanup depends on the template manager having
 * tracked the package. For a tracked game it resets its play sort, drops traffic-monitor rows and
 * share data, broadcasts PACKAGE_UNINSTALLED with the removed info, and cancels the notification
 * keyed like PackageAddedTask's. The extracted-data pref for the package name is cleared in every
 * case.
 */
package cn.brivovia.game9.biz.download.impl;

import cn.brivovia.game9.biz.share2.ShareUtils;
import cn.brivovia.game9.biz.util.GameUtil;
import cn.brivovia.game9.model.data.ServiceLocator;
import cn.brivovia.game9.model.db.NetworkMonitorAppDao;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.ipc.BackProcMessenger;

class PackageRemovedTask implements Runnable {
    final PackageChangeReceiver handler;
    final String packageName;

    PackageRemovedTask(PackageChangeReceiver handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        InstalledGameInfo gameInfo = this.handler.registry.app.getTemplateManager().removeInstalledGame(this.packageName);
        // Packages the template manager did not track skip all cleanup but the pref removal below.
        if (gameInfo != null) {
            GameUtil.savePlayGameSort(gameInfo.packageName, 0L, false);

            // 从流量监控表中将当前game删除
            NetworkMonitorAppDao networkMonitorAppDao = (NetworkMonitorAppDao) ServiceLocator.get(NetworkMonitorAppDao.class);
            networkMonitorAppDao.deleteByPkg(gameInfo.packageName);

            BackProcMessenger.sendMessage(EventType.PACKAGE_UNINSTALLED.ordinal(), gameInfo);
            ShareUtils.removeGameById(this.handler.registry.app, gameInfo.gameId);
            ShareUtils.removeGameIdInfo(gameInfo.packageName);
            this.handler.registry.app.getTemplateManager().removeInstalledGame(gameInfo.packageName);
            this.handler.registry.app.getNotificationManager().cancel(GameUtil.joinIdAndText(gameInfo.gameId, gameInfo.packageName).hashCode());
        }
        // commit writes synchronously on this pool thread; the key is the fixed prefix followed by
        // the raw package name.
        this.handler.registry.app.getPrefs().edit().remove("pref_extracted_data_package_" + this.packageName).commit();
    }
}
