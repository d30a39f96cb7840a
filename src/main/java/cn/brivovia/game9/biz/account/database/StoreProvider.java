/*
 * Lazily creates the five DAO objects of the account module and keeps each in a static field. Each
 * getter builds its object on the first call and returns that same object on later calls. The
 * getters are not synchronized.
 */
package cn.brivovia.game9.biz.account.database;

import cn.brivovia.game9.biz.account.db.history.AccountHistoryDao;
import cn.brivovia.game9.biz.account.db.history.GameUserHistoryDao;
import cn.brivovia.game9.biz.account.db.history.UcidGameDao;
import cn.brivovia.game9.biz.account.db.history.UcidHistoryDao;
import cn.brivovia.game9.biz.account.db.ucid.UcidDbDao;

/**
 * 提供各数据访问对象的延迟创建实例
 * 
 */
public class StoreProvider {
	/**
	 * The field names differ from the DAO types they hold; each getter's return type shows which
	 * DAO it yields.
	 */
	private static UcidHistoryDao accountStore;
	private static AccountHistoryDao userSession;
	private static UcidGameDao tokenCache;
	private static GameUserHistoryDao loginState;
	private static UcidDbDao remoteConfig;

	public static UcidHistoryDao getAccountStore() {
		if (accountStore == null) {
			accountStore = new UcidHistoryDao();
		}
		return accountStore;
	}

	public static GameUserHistoryDao getLoginState() {
		if (loginState == null) {
			loginState = new GameUserHistoryDao();
		}
		return loginState;
	}

	public static UcidDbDao getRemoteConfig() {
		if (remoteConfig == null) {
			remoteConfig = new UcidDbDao();
		}
		return remoteConfig;
	}

	public static AccountHistoryDao getUserSession() {
		if (userSession == null) {
			userSession = new AccountHistoryDao();
		}
		return userSession;
	}

	public static UcidGameDao getTokenCache() {
		if (tokenCache == null) {
			tokenCache = new UcidGameDao();
		}
		return tokenCache;
	}
}
