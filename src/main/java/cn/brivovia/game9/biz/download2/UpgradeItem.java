/*
 * Pairs an installed game with its optional download record and per-row extras, forming one child
 * row of the upgrade list.
 */
package cn.brivovia.game9.biz.download2;

import cn.brivovia.game9.model.pojo.DownloadRecord;
import cn.brivovia.game9.model.pojo.InstalledGameInfo;

public class UpgradeItem {
    final UpgradableGamesFragment owner;
    /**
     * Cached display name; the adapter fills it from gameName once gameId is positive and reuses
     * it on later binds.
     */
    public CharSequence customName;
    public DownloadRecord downloadRecord;
    public ChildExtra extra;

    public InstalledGameInfo installedGameInfo;

    public UpgradeItem(UpgradableGamesFragment owner, InstalledGameInfo installedGameInfo, DownloadRecord downloadRecord) {
        this.owner = owner;
        this.downloadRecord = null;
        this.installedGameInfo = installedGameInfo;
        this.downloadRecord = downloadRecord;
    }
}
