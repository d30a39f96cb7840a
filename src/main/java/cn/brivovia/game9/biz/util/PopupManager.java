/*
 * Process-wide holder for at most one MoreMenuPopup shown as a drop-down under an anchor view.
 * Each show first dismisses the current popup, then creates a new one from the given MenuConfig;
 * the show variants differ only in how that config is built.
 */
package cn.brivovia.game9.biz.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.brivovia.game9.biz.moremenu.MoreMenuPopup;
import cn.brivovia.game9.biz.popupmenu.MenuConfig;
import cn.brivovia.game9.biz.stat.StatInfo;
import cn.brivovia.game9.module.log.Logger;

public class PopupManager {

	private static PopupManager instance;

	/**
	 * Lazy creation without locking.
	 */
	public static PopupManager getInstance() {
		if (instance == null) {
			instance = new PopupManager();
		}
		return instance;
	}
 
	private MoreMenuPopup popup;
	private boolean visible = false;
	
	private PopupManager() {
	}
	
	
	
	public void showMenu(Context context, View anchor, MenuConfig conf) {
		dismissMenu();
		popup = new MoreMenuPopup(context, conf);

		try {
			popup.showAsDropDown(anchor, 0, 0);
		} catch (Exception e) {
			Logger.logError(e);
		}
		
		visible = true;
	}


	public void showMenuDefault(Context context, View anchor) {
		showMenu(context, anchor, null);
	}
	
	
	
	
	
	public void showMenuWithSource(Context context, View anchor, String source) {
		MenuConfig conf = new MenuConfig();
		conf.statInfo = new StatInfo();
		if (!TextUtils.isEmpty(source)) {
			// e.g. source home gives a1 home_all; a null or empty source gives qt_all.
			conf.statInfo.a1 = source + "_all";
		} else {
			conf.statInfo.a1 = "qt_all";
		}
		showMenu(context, anchor, conf);
	}
	
	
	
	public void showMenuWithSourceConfig(Context context, View anchor, String source, MenuConfig conf) {
		// Replaces any StatInfo already in conf; conf must not be null.
		conf.statInfo = new StatInfo();
		if (!TextUtils.isEmpty(source)) {
			conf.statInfo.a1 = source + "_all";
		} else {
			conf.statInfo.a1 = "qt_all";
		}
		showMenu(context, anchor, conf);
	}
	

	public void dismissMenu() {
		if (popup != null) {

			// A popup that is no longer showing is kept, with visible unchanged, until the next
			// showMenu replaces it.
			if (popup.isShowing()) {

				try {
					popup.dismiss();
				} catch (Exception e) {
					Logger.logError(e);
				}

				popup = null;
				visible = false;
			}
		}
	}
	
	/**
	 * Does nothing unless a popup exists and is showing; errors from updateSource are logged.
	 */
	public void updateMenu(MenuConfig conf) {
		if (popup != null) {
			if (popup.isShowing()) {
				try {
					popup.updateSource(conf);
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
		}
	}
}
