/*
 * Builds a one-line Base64 string from Build fields, joined by "|". The context argument is not
 * used.
 */
package cn.brivovia.game9.biz.account.login.validation;

import android.content.Context;
import android.os.Build;

import cn.brivovia.game9.biz.account.login.util.codec.Base64Codec;

/**
 * The device description sent with account requests, Base64 of "model|brand|sdk|release".
 */
public class DeviceInfoEncoder {

    public static String encode(Context context) {
        // An illustrative result before encoding would look like "Pixel 5|google|30|11", with the
        // SDK level given as a number.
        String text = Build.MODEL + "|" + Build.BRAND + "|" + Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE;
        try {
            // Base64Codec uses NO_WRAP, so the result has no line breaks.
            return Base64Codec.encode(text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this empty fallback exists only to satisfy the checked
            // exception.
            return "";
        }
    }
}
