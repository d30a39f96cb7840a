/*
 * Hides the system navigation bar only on devices that report a smart bar, reaching both the
 * device check and the hide call through reflection so the code still loads where those members do
 * not exist.
 */
package cn.brivovia.game9.biz.util;

import android.os.Build;
import android.view.View;

import cn.brivovia.game9.module.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NavigationBarUtils {

	/**
	 * 隐藏底部导航条
	 */
	public static void hideNavigationBar(View v) {
		if (isSmartBarDevice()) {
			try {
				// for new api versions.
				Method setSystemUiVisibility = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
				Field hideNavigation = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				Object flag = null;
				try {
					flag = hideNavigation.get(null);
				} catch (Exception e) {
					Logger.error(e);
				}
				// If the field read failed, flag is null and invoke rejects it for the int
				// parameter; the outer catch logs that.
				setSystemUiVisibility.invoke(v, flag);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * 是否是带有SmartBar的设备
	 * @return boolean
	 */
	public static boolean isSmartBarDevice() {
		try {
			Class<?> clsDevice = Class.forName("android.os.Build");
			Method hasSmartBar = clsDevice.getMethod("hasSmartBar");
			return (Boolean) hasSmartBar.invoke(null);
		} catch (Exception e) {
		}
		// 反射失败时按设备名判断
		if (Build.DEVICE.equals("mx2")) {
			// Fallback when reflection fails: only "mx2" returns true, and every other device
			// name, "mx" and "m9" included, returns false.
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		}
		return false;
	}
}
