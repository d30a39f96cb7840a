/*
 * Runs on a pool thread after an app is removed: looks up the stored packet for the package name
 * and deletes its record, then, if its data directory exists and the auto-delete preference is on
 * (true by default), deletes the directory and shows a toast with the freed size.
 */
package cn.brivovia.game9.system.receiver;

import cn.brivovia.game9.lib.util.FileUtils;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.db.PacketDatabase;
import cn.brivovia.game9.model.pojo.Packet;
import cn.brivovia.game9.module.log.Logger;

import java.io.File;

class UninstallAutoDeleteTask implements Runnable {

    final UninstallAutoDeletePacketReceiver receiver;

    final String packageName;

    UninstallAutoDeleteTask(UninstallAutoDeletePacketReceiver r,
                            String pName) {
        receiver = r;
        packageName = pName;
    }

    @Override
    public void run() {
        try {
            PacketDatabase db = (PacketDatabase) ServiceLocator.get(PacketDatabase.class);

            Packet packet = null;
            // A null or empty name skips the lookup, leaving packet null so nothing is deleted.
            if (packageName != null && !"".equals(packageName)) {
                packet = db.findPacket(packageName);
            }

            if (packet != null) {
                db.deletePacket(packet.apkpkgId, packet.apkpkgName);
                // The two parts are joined with no separator, so any slash must already be in one
                // of them.
                String path = packet.datapkgInstallPath + packet.datapkgRootEntries;
                File fData = new File(path);

                if (fData.exists()
                        && receiver.mAPP.getPrefs().getBoolean("pref_uninstall_auto_delete_pkg", true)) {

                    FileUtils.deleteRecursively(fData);

                    receiver.mAPP.showAnimationsToast(
                            "已删除" + packet.gameName
                                    + "数据包，节省" + FileUtils.formatSize(packet.datapkgFileSize)
                                    + "空间，可在设置中关闭自动删除。", null, 0, 1);
                }
            }
        } catch (Exception e) {
            // Any exception, from the lookup, deletion or toast, is only logged, so none escapes
            // to the pool.
            Logger.error(e);
        }
    }

}
