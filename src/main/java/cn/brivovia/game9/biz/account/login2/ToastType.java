/*
 * Selects the icon in DeviceUtils.showToastWithType: SUCCESS gets the tick, and ERROR gets the
 * default warning icon.
 */
package cn.brivovia.game9.biz.account.login2;

public enum ToastType {
    SUCCESS, ERROR
}
