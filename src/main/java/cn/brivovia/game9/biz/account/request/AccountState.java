/*
 * Process-wide account state, kept in public static fields that any class can read or write
 * directly. The account tasks read appContext for their network checks, and AccountTasks sets
 * loginInProgress before queuing a login.
 */
package cn.brivovia.game9.biz.account.request;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class AccountState {
    /**
     * Passed by every account task to NetworkUtils.isNetworkAvailable.
     */
    public static Context appContext = null;
    public static boolean initialized = false;
    public static String lastAccount = "";
    public static String lastToken = "";
    public static boolean autoLogin = false;
    public static String lastNickname = "";
    public static UserInfo2 currentUser = null;
    public static boolean loggingIn = false;
    public static boolean loginInProgress = false;
    public static boolean networkReady = false;
    public static String sessionKey = "";
    /**
     * A raw-typed concurrent map that can be shared across threads.
     */
    public static ConcurrentHashMap userCache = new ConcurrentHashMap<>();
    public static boolean signedUp = false;
    public static int loginCount = 0;
    public static boolean debugEnabled = false;
    /**
     * An account to put first in the ucid history list once, as if it had logged in last.
     */
    public static String brivoViaId = "";
    public static boolean logined = false;
}
