/*
 * Checks whether the stored device verify code still matches one rebuilt from the app's first
 * install time. When it does not, saved login state, account tables, token cache and session
 * history are wiped before a fresh code is stored. A missing stored code just gets a new one, and
 * the whole check is skipped while the disableDeviceVerify flag is set.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login.util.codec.ByteCodec;
import cn.brivovia.game9.biz.account.request.AccountState;

public class VerifyCodeCtrl {

    /**
     * 校验本地保存的校验码，不一致时清空登录信息并重新生成
     */
    public static void checkDeviceVerify() {
        if (!FlagStore.isFlag("disableDeviceVerify")) {
            String verifyCode = SdkPreference.getVerifyCode();
            if (StringUtils.isNotEmpty(verifyCode)) {
                if (!isSiValid(verifyCode)) {
                    SdkPreference.clearLoginState();

                    StoreProvider.getLoginState().clearTable("gameuser_history", 0);
                    StoreProvider.getAccountStore().clearAll();
                    StoreProvider.getTokenCache().clearTable();
                    StoreProvider.getUserSession().clearHistory();

                    // An empty new code is not stored, so the next check finds no code and only
                    // tries to generate one.
                    String newCode = generateVerifyCode(AccountState.appContext);
                    if (StringUtils.isNotEmpty(newCode)) {
                        SdkPreference.setVerifyCode(newCode);
                    }
                }
            } else {
                String newCode = generateVerifyCode(AccountState.appContext);
                if (StringUtils.isNotEmpty(newCode)) {
                    SdkPreference.setVerifyCode(newCode);
                }
            }
        }
    }

    private static boolean isSiValid(String code) {
        // Compares against a code rebuilt now; if generation yields an empty string, any stored
        // code fails and triggers the wipe.
        return !StringUtils.isEmpty(code) && code.equals(generateVerifyCode(AccountState.appContext));
    }

    @TargetApi(9)
    private static String generateVerifyCode(Context appContext) {
        // 由应用首次安装时间生成
        String code = "";
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        PackageManager pm = appContext.getPackageManager();
        // firstInstallTime is available from API 9, so older devices get an empty code.
        if (currentApiVersion >= 9) {
            try {
                // The install time in milliseconds is turned into a digit string and encoded, so
                // the code stays the same until the app is installed afresh.
                code = ByteCodec.encode("" + pm.getPackageInfo(appContext.getPackageName(), 0).firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                AccountLogger.warn("VerifyCodeCtrl", "generateVerifyCode", "verifyCode 生成错误");
            }
        }
        return code;
    }

}
