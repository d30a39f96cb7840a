/*
 * Account helpers: a phone check for eleven digits, plus lookups of the session id and the client
 * channel key.
 */
package cn.brivovia.game9.biz.account.common;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.util.GameUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {

    /**
     * Empty input, as StringUtils.isEmpty judges it, returns false; "12345678901" passes, while
     * the ten-digit "1234567890" fails.
     */
    public static boolean isValidPhone(String phone) {
        if (StringUtils.isEmpty(phone))
            return false;
        // Anchored at both ends, so find() matches only a string of exactly eleven digits.
        String phoneRex = "^\\d{11}$";
        Pattern compile = Pattern.compile(phoneRex);
        Matcher matcher = compile.matcher(phone);
        return matcher.find();
    }

    /**
     * The user id given out here is the session id held in SdkPreference.
     */
    public static String getUserId() {
        return SdkPreference.getSessionId();
    }

    public static String getAppChannel() {
        // The channel comes from GameUtil's client key for the application instance.
        return GameUtil.getClientKey(BrivoViaClientApplication.getInstance());

    }

}
