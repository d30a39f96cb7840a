/*
 * Asks the package manager about other packages: whether one is installed, its PackageInfo, its
 * label, and whether its application meta-data declares a key under the Google Play services
 * prefix. Each method catches every exception, logs it and returns a fallback (false, "" or null),
 * so a caller cannot tell a missing package from any other failure.
 */
package cn.brivovia.game9.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.brivovia.game9.module.log.Logger;

public class PackageUtils {
    static final String GOOGLE_SERVICE_FRAMEWORK_PACKAGE_NAME = "com.google.android.gsf";

    /**
     * Builds a context for the target package and reads its application meta-data; true as soon as
     * one key starts with "com.google.android.gms", and false when there is no meta-data, no such
     * key, or the package cannot be resolved.
     */
    public static boolean hasGoogleServices(Context context, String packageName) {
        try {
            Context tmpC = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_RESTRICTED);
            Bundle bundle = tmpC.getPackageManager().getApplicationInfo(tmpC.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null == bundle) {
                return false;
            }
            for (String key : bundle.keySet()) {
                if (null != key && key.startsWith("com.google.android.gms")) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public static String getAppLabel(Context context, String packageName) {
        try {
            // Uses the same package context construction as hasGoogleServices and loads the label
            // through that context's package manager.
            Context tmpC = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_RESTRICTED);
            return tmpC.getPackageManager().getApplicationInfo(tmpC.getPackageName(), 0).loadLabel(tmpC.getPackageManager()).toString();
        } catch (Exception e) {
            Logger.error(e);
        }
        return "";
    }

    /** 判断某package是否已经安装 **/
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package instead of
            // returning null, so the catch is the usual route to false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public static boolean isGoogleServicesFrameworkInstalled(Context context) {
        return isPackageInstalled(context, GOOGLE_SERVICE_FRAMEWORK_PACKAGE_NAME);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }
}
