/*
 * Runs the three history syncers one after another on the calling thread.
 */
package cn.brivovia.game9.biz.account.login.validation;

import cn.brivovia.game9.biz.account.db.history.AccountSync;
import cn.brivovia.game9.biz.account.db.history.GameIdSyncer;
import cn.brivovia.game9.biz.account.db.history.UcidSyncer;

/**
 * Brings this device's two copies of the login history (internal and SD card) into agreement at
 * the end of start-up; nothing happens when there is no SD copy.
 */
public class DeviceValidator {

    public static void validate() {
        // Each syncer is a fresh instance, runs to completion before the next starts, and the
        // order is ucid, then account, then game id.
        new UcidSyncer().sync();
        new AccountSync().sync();
        new GameIdSyncer().sync();
    }
}
