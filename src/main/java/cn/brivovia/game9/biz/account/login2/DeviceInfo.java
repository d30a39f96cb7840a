/*
 * Computes device description strings once, when the class is first loaded.
 */
package cn.brivovia.game9.biz.account.login2;

import android.os.Build;

import cn.brivovia.game9.biz.account.login.validation.DeviceInfoEncoder;
import cn.brivovia.game9.biz.account.request.AccountState;

public final class DeviceInfo {
    public static final String deviceModel;
    public static final String systemInfo;
    public static String channel;
    public static String deviceInfo;

    static {
        // Reads AccountState.appContext during class initialization, so whatever it holds at first
        // access is what gets encoded.
        deviceInfo = DeviceInfoEncoder.encode(AccountState.appContext);
        channel = "";
        // Produces the form "API Level-<sdk> - <manufacturer>-<release>", mixing spaced and
        // unspaced dashes.
        systemInfo = "API Level-" + Build.VERSION.SDK + " - " + Build.MANUFACTURER + "-" + Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
    }
}
