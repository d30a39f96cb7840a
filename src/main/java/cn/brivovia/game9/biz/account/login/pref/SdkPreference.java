/*
 * Persists login and SDK state in two SharedPreferences files opened from the application context.
 * Most keys live in prefs, while randomPrefs holds only per-account login counts. Every accessor
 * opens the files lazily through initPreferences. Getters return a built-in default when no
 * context is available yet, but setters use prefs straight after that call and so expect the
 * context to exist. Setters and the count update are synchronized on the class, and writes use
 * commit, which persists before returning.
 */
package cn.brivovia.game9.biz.account.login.pref;

import android.content.Context;
import android.content.SharedPreferences;

import cn.brivovia.game9.biz.account.login2.DeviceUtils;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;

import cn.brivovia.game9.biz.account.login.util.StringUtils;

public class SdkPreference {

	/**
	 * Main store for the session id, account type, last accounts, login flags, file digests,
	 * verify code and QQ data.
	 */
	private static SharedPreferences prefs;
	/**
	 * Holds login counts, keyed by the last UC account name.
	 */
	private static SharedPreferences randomPrefs;
	
	/**
	 * Each file is opened at most once. If DeviceUtils.getAppContext() returns null, both fields
	 * stay null and a later call tries again. The method is synchronized so two threads cannot
	 * both open a file on first use.
	 */
	private static synchronized void initPreferences() {
		if (null == prefs && null != DeviceUtils.getAppContext()) {
			prefs = DeviceUtils.getAppContext().getSharedPreferences("cn.uc.gamesdk.pref",
					Context.MODE_PRIVATE);
		}
		if (null == randomPrefs && null != DeviceUtils.getAppContext()) {
			randomPrefs = DeviceUtils.getAppContext().getSharedPreferences("cn.uc.gamesdk.random.pref",
					Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Returns 0 unless the stored account type is 0. In that case the count is read under the last
	 * UC account name, so each account has its own counter; for example, "player1" stored with 4
	 * returns 4.
	 */
	public static int getLoginCount() {
		if (null == randomPrefs) {
			initPreferences();
		}
		String ucName = "";
		int count = 0;
		// 只统计UC账号(类型0)的登录次数
		if (null != randomPrefs && getUserAccountType() == 0) {
			ucName = getLastLoginUCAccount();
			count = randomPrefs.getInt(ucName, 0);
		}
		return count;
	}
	
	public static synchronized void increaseLoginCount() {
		if (null == randomPrefs) {
			initPreferences();
		}
		String ucName = "";
		// For any other account type ucName stays "" and getLoginCount returns 0, so the write
		// below sets 1 under the empty-string key.
		if (getUserAccountType() == 0) {
			ucName = getLastLoginUCAccount();
		}
		// The read and the write both run under the class lock, so concurrent calls to this method
		// do not lose updates; for example, 4 becomes 5.
		int count = getLoginCount();
		SharedPreferences.Editor editor = randomPrefs.edit();
		editor.putInt(ucName, count + 1);
		editor.commit();
	}
	
	/**
	 * 是否有sessionId
	 * 
	 * @return
	 */
	public static boolean hasSessionId() {
		// Relies on StringUtils.isNotEmpty for the null or blank result; getSessionId returns null
		// when nothing is stored or the store cannot be opened.
		return StringUtils.isNotEmpty(getSessionId());
	}
	
	/**
	 * 缓存sessionId
	 * @param sid
	 */
	public static synchronized void setSessionId(String sid) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
 		editor.putString("cn.uc.gamesdk.si", sid);
 		editor.commit();
	}

	/**
	 * 获取sessionId
	 * @return
	 */
	public static String getSessionId() {
		if (null == prefs) {
			initPreferences();
		}
		String sid = null;
		if (null != prefs) {
			sid = prefs.getString("cn.uc.gamesdk.si", null);
		}
		return sid;
	}
	
	/**
	 * 缓存用户登陆类型，0:UC账号,1:游戏账号,3:TICKET大账号,301:QQ登陆,其他:未定义
	 */
	public static synchronized void setUserAccountType(int type) {
		// The value is stored as given. getLastAccountByType reads it back to pick an account, and
		// getLoginCount counts logins only when it is 0.
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
 		editor.putInt("cn.uc.gamesdk.useraccounttype", type);
 		editor.commit();
	}
	
	/**
	 * 获取用户登陆类型，0:UC账号,1:游戏账号,301:QQ登陆,其他:未定义
	 * @return
	 */
	public static int getUserAccountType() {
		if (null == prefs) {
			initPreferences();
		}
		// Defaults to 0 both when the key is unset and when the store cannot be opened, so an
		// unknown state is treated like a UC account for login counting.
		int type = 0;
		if (null != prefs) {
			type = prefs.getInt("cn.uc.gamesdk.useraccounttype", 0);
		}
		return type;
	}
	
	/**
	 * 获取当前屏幕s是横屏还是竖屏
	 * @return
	 */
	public static String getOrientation() {
		if (null == prefs) {
			initPreferences();
		}
		// Falls back to "P" when the store is missing. Otherwise a stored value wins, and only an
		// absent key falls back to the current device orientation.
		String orientation = "P";
		if (null != prefs) {
			orientation = prefs.getString("cn.uc.gamesdk.orient",
					DeviceUtils.isPortrait() ? "P" : "L");
		}

		return orientation;
		
	}
	
	/**
	 * 缓存打包配置文件的MD5,用于判断是否应该重新加载信息
	 * @param md5
	 */
	public static synchronized void setPackFileMd5(String md5) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
		// This key is written by PackParamIni.cacheCurrentPackFileMd5 and compared by
		// PackParamIni.isPackFileChanged.
		editor.putString("cn.uc.gamesdk.setting.packfile.md5", md5);
 		editor.commit();
	}
	
	/**
	 * 获取打包配置文件MD5值
	 * @return
	 */
	public static String getPackFileMd5() {
		if (null == prefs) {
			initPreferences();
		}
		// Null when never cached, which isPackFileChanged treats as a changed file.
		String verifyCode = null;
		if (null != prefs) {
			verifyCode = prefs.getString("cn.uc.gamesdk.setting.packfile.md5", null);
		}
		return verifyCode;
	}
	
	/**
	 * 缓存UC账号
	 * @param username
	 */
	public static synchronized void setLastLoginUCAccount(String username) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.uc.gamesdk.lastLoginUCAccount", username);
 		editor.commit();
	}
	
	/**
	 * 获取上次登陆的UC账号
	 * @return
	 */
	public static String getLastLoginUCAccount() {
		if (null == prefs) {
			initPreferences();
		}
		String username = null;
		if (null != prefs) {
			// Returns "" when the key is unset but null when the store cannot be opened;
			// getLoginCount uses this value as its counter key.
			username = prefs.getString("cn.uc.gamesdk.lastLoginUCAccount", "");
		}
		return username;
	}
	
	/**
	 * 获取上次登陆的Game账号
	 * @return
	 */
	public static String getLastLoginGameAccount() {
		if (null == prefs) {
			initPreferences();
		}
		String username = null;
		if (null != prefs) {
			// In this class only clearLoginState writes this key, resetting it to "".
			username = prefs.getString("cn.uc.gamesdk.lastLoginGameAccount", "");
		}
		return username;
	}
	
	/**
	 * 缓存使用ticket登陆的上次登陆的账号
	 * @param username
	 */
	public static synchronized void setLastLoginTicketAccount(String username) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.uc.gamesdk.lastLoginTicketAccount", username);
 		editor.commit();
	}

	/**
	 * 获取上次登陆的TICKET大账号
	 * @return
	 */
	public static String getLastLoginTicketAccount() {
		if (null == prefs) {
			initPreferences();
		}
		String username = null;
		if (null != prefs) {
			// Returns "" when the key is unset but null when the store cannot be opened.
			username = prefs.getString("cn.uc.gamesdk.lastLoginTicketAccount", "");
		}
		return username;
	}
	
	/**
	 * 设置自动登陆状态
	 * @param isFree
	 */
	public static synchronized void setAutoLoginState(boolean isFree) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
 		// Read back by getAutoLoginState, whose default is true; clearLoginState also resets it to
 		// true.
 		editor.putBoolean("cn.uc.gamesdk.autoLoginState", isFree);
 		editor.commit();
	}
	
	/**
	 * 根据账号类型获取上次登录的账号
	 * 
	 * @param type
	 * @return
	 */
	public static String getLastAccountByType(int type) {
		String name = "";
		// Unlisted types return "". Type 301 returns the stored QQ access token rather than an
		// account name. The selected getter may return null when the store cannot be opened.
		switch (type) {
		case 0:	// UC账号
			name = getLastLoginUCAccount();
			break;
		case 1:	// 游戏账号
			name = getLastLoginGameAccount();
			break;
		case 3:	// TICKET大账号
			name = getLastLoginTicketAccount();
			break;
		case 301:	// QQ登陆
			name = getQqAccessToken();
			break;
		default:
			break;
		}
		return name;
	}
	
	/**
	 * 获取自由登陆状态
	 * @return
	 */
	public static boolean getAutoLoginState() {
		if (null == prefs) {
			initPreferences();
		}
		boolean isFree = true;
		if (null != prefs) {
			// True when the key is unset or the store cannot be opened; the value is logged on
			// every call.
			isFree = prefs.getBoolean("cn.uc.gamesdk.autoLoginState", true);
		}
		AccountLogger.info("SdkPreference", "getAutoLoginState", "autoLoginState = " + isFree);
		return isFree;
	}
	
	/**
	 * 强制用户登陆
	 * @param force
	 */
	public static synchronized void setForceShowLogin(boolean force) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
 		editor.putBoolean("cn.uc.gamesdk.forceShowLogin", force);
 		editor.commit();
	}
	
	/**
	 * 获取强制用户登陆
	 * @return
	 */
	public static boolean getForceShowLogin() {
		if (null == prefs) {
			initPreferences();
		}
		boolean forcingEnterLogin = false;
		if (null != prefs) {
			// False by default, and clearLoginState resets it to false.
			forcingEnterLogin = prefs.getBoolean("cn.uc.gamesdk.forceShowLogin", false);
		}
		AccountLogger.info("SdkPreference", "getForceShowLogin", "forcingEnterLogin = " + forcingEnterLogin);
		return forcingEnterLogin;
	}
	
	/**
	 * 缓存系统配置文件MD5值
	 * @param md5
	 */
	public static synchronized void setSystemConfigFileMd5(String md5) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.uc.gamesdk.systemConfigFile.md5", md5);
 		editor.commit();
	}
	
	/**
	 * 获取系统配置文件MD5值
	 * @return
	 */
	public static String getSystemConfigFileMd5() {
		if (null == prefs) {
			initPreferences();
		}
		String md5 = null;
		if (null != prefs) {
			// Null when never cached; in this class only the setter above and this getter use this
			// key.
			md5 = prefs.getString("cn.uc.gamesdk.systemConfigFile.md5", null);
		}
		return md5;
	}
	
	/**
	 * 缓存验证码
	 * @param verifyCode
	 */
	public static synchronized void setVerifyCode(String verifyCode) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.uc.gamesdk.verifyCode", verifyCode);
 		editor.commit();
	}
	
	/**
	 * 获取验证码
	 * @return
	 */
	public static String getVerifyCode() {
		if (null == prefs) {
			initPreferences();
		}
		String verifyCode = null;
		if (null != prefs) {
			// Defaults to "" when the key is unset, but returns null when the store cannot be
			// opened.
			verifyCode = prefs.getString("cn.uc.gamesdk.verifyCode", "");
		}
		return verifyCode;
	}
	
	/**
	 * 清除登陆状态
	 */
	public static void clearLoginState() {
		if (null == prefs) {
			initPreferences();
		}
		// Unlike the setters, this checks prefs and does nothing when no context is available.
		if (null != prefs) {
			// Resets only the login keys, writing the same defaults the getters use; the session
			// id becomes "" rather than being removed. The pack and config digests, verify code,
			// QQ token, ticket, nickname and the counts in randomPrefs are kept.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("cn.uc.gamesdk.si", "");
			editor.putInt("cn.uc.gamesdk.useraccounttype", 0);
			editor.putString("cn.uc.gamesdk.lastLoginUCAccount", "");
			editor.putString("cn.uc.gamesdk.lastLoginGameAccount", "");
			editor.putString("cn.uc.gamesdk.lastLoginTicketAccount", "");
			editor.putBoolean("cn.uc.gamesdk.autoLoginState", true);
			editor.putBoolean("cn.uc.gamesdk.forceShowLogin", false);
			editor.commit();
		}
	}
	
	/**
	 * 缓存QQ登陆AccessToken
	 * @param token
	 */
	public static synchronized void setQqAccessToken(String token) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
		// Returned by getLastAccountByType for type 301.
		editor.putString("cn.uc.gamesdk.qqAccessToken", token);
 		editor.commit();
	}
	
	/**
	 * 获取上次QQ登陆AccessToken
	 * @return
	 */
	public static String getQqAccessToken() {
		if (null == prefs) {
			initPreferences();
		}
		String token = null;
		if (null != prefs) {
			token = prefs.getString("cn.uc.gamesdk.qqAccessToken", "");
		}
		return token;
	}
	
	/**
	 * 缓存QQ登陆Ticket
	 * @param ticket
	 */
	public static synchronized void setQqLoginTicket(String ticket) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("cn.uc.gamesdk.qqLoginTicket", ticket);
 		editor.commit();
	}
	
	/**
	 * 获取上次QQ登陆Ticket
	 * @return
	 */
	public static String getQqLoginTicket() {
		if (null == prefs) {
			initPreferences();
		}
		String ticket = null;
		if (null != prefs) {
			ticket = prefs.getString("cn.uc.gamesdk.qqLoginTicket", "");
		}
		return ticket;
	}
	
	/**
	 * 缓存QQ登陆nickname
	 * @param nickName
	 */
	public static synchronized void setQqLoginNickName(String nickName) {
		if (null == prefs) {
			initPreferences();
		}
 		SharedPreferences.Editor editor = prefs.edit();
		// clearLoginState leaves this key as it is.
		editor.putString("cn.uc.gamesdk.qqLoginNickName", nickName);
 		editor.commit();
	}
}
