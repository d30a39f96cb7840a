/*
 * Keeps the signed-in account's state in the request manager's in-memory store: ucid, account
 * name, last login type, sid, user name and the cached user-center info. Ucid, account and login
 * type are also written to SharedPreferences, so getters can restore them there; sid and user name
 * live only in memory. In the main process it listens for task-completed and info-change events,
 * merges user-center updates and shows reward or level-up toasts. In a secondary process it runs
 * blocking background logins and a static Timer whose SidRefreshTask logs in again as the sid
 * nears expiry. State changes go out as JSON through BackProcMessenger.
 */
package cn.brivovia.game9.biz.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.brivovia.game9.R;
import cn.brivovia.game9.api.bridge.gift.BridgeDispatcher;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.account.login.item.UcidRecord;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.util.net.NetworkUtils;
import cn.brivovia.game9.biz.account.login.response.AccountApi;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.biz.base.ui.AnimationToastHelper;
import cn.brivovia.game9.lib.datadroid.requestmanager.Request;
import cn.brivovia.game9.lib.datadroid.requestmanager.RequestListener;
import cn.brivovia.game9.model.parcel.usercenter.TaskRewardInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserCheckInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserCoinInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserLevelInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserLevelPrivilegeInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserMemberInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserPrivilegeInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserTaskInfo;
import cn.brivovia.game9.model.parcel.usercenter.UserUPointInfo;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.module.log.Logger;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;
import cn.brivovia.game9.module.message.MessagePump;
import cn.brivovia.game9.net.request.RequestFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理类
 */
public class AccountManager implements RequestListener, MessageListener {

    /**
     * Static, so one refresh timer is shared by every AccountManager instance;
     * startSidRefreshTimer replaces it and stopSidRefreshTimer cancels and clears it.
     */
    private static Timer refreshTimer = null;
    /**
     * Delay before the first refresh check and the period between checks: 1 * 60 * 1000 = 60,000
     * ms, one minute.
     */
    private final long refreshIntervalMs = 1 * 60 * 1000;
    /**
     * Filled lazily from the request manager's object cache by getUserCenterInfo; null means no
     * info is cached.
     */
    private UserCenterInfo userCenterInfo;

    private MessagePump eventCenter;
    private BrivoViaClientApplication app;

    /**
     * Sets the account API host first, so requests built afterwards use it. Event listeners are
     * registered only in the main process, so secondary processes never receive task or
     * info-change messages.
     */
    public AccountManager() {
        app = BrivoViaClientApplication.getInstance();
        initApiHost();

        BrivoViaClientApplication client = BrivoViaClientApplication.getInstance();
        eventCenter = client.getEventCenter();
        if (client.isMainProcess()) {
            eventCenter.addListener(EventType.ACCOUNT_TASK_COMPLETED, this);
            eventCenter.addListener(EventType.ACCOUNT_INFO_CHANGE, this);
        }
    }

    /**
     * Returns the field if it is set, else reads the object stored under user_center_info; a null
     * result is not remembered, so later calls look again.
     */
    public UserCenterInfo getUserCenterInfo() {
        if (userCenterInfo == null) {
            userCenterInfo = (UserCenterInfo) app.getRequestManager().getObject("user_center_info");
        }
        return userCenterInfo;
    }

    /**
     * Updates the field and the shared cache together, then posts GET_USER_INFO_COMPLETE with no
     * payload; passing null clears the cached info, as logout does.
     */
    public void setUserCenterInfo(UserCenterInfo userCenterInfo) {
        this.userCenterInfo = userCenterInfo;
        app.getRequestManager().putObject("user_center_info", this.userCenterInfo);
        BrivoViaClientApplication.getInstance().getEventCenter().post(EventType.GET_USER_INFO_COMPLETE, null, 2);
    }

    /**
     * Both lookups read the same preference key and differ only in their fallback string resource.
     * A stored override therefore wins in debug and release builds alike; otherwise debug builds
     * use the test host and release builds the release host.
     */
    public void initApiHost() {
        SharedPreferences preferences = app.getPrefs();
        String releaseHost = app.getString(R.string.account_api_host);
        String testHost = app.getString(R.string.account_test_api_host);
        String hostForRelease = preferences.getString("pref_setting_client_account_api_host", releaseHost);
        String hostForTest = preferences.getString("pref_setting_client_account_api_host", testHost);
        String host = Logger.isDebug() ? hostForTest : hostForRelease;
        AccountApi.setApiHost(host);
    }

    /**
     * Logged in means a nonzero ucid and a non-empty sid; sid is never written to preferences
     * here, so a persisted ucid alone counts as not logged in.
     */
    public boolean isLoggedIn() {
        return getUcid() != 0 && !TextUtils.isEmpty(getSid());
    }

    public boolean hasUcid() {
        return getUcid() != 0;
    }


    /**
     * Zero means no account, so when preferences also hold 0 the memory cache is left untouched
     * and 0 is returned.
     */
    public int getUcid() {
        int ucid = app.getRequestManager().getInt("ucid", 0);
        if (ucid == 0) { // 如果内存缓存为0，则从SP中读取。如果SP中存在值，则写入到内存中保存
            ucid = app.getPrefs().getInt("prefs_key_last_login_ucid", 0);
            if (ucid != 0) {
                app.getRequestManager().putInt("ucid", ucid);
            }
        }
        return ucid;
    }


    public void setUcid(int ucid) {
        saveUcid(ucid);
    }

    /**
     * 获取账户名
     */
    public String getAccount() {
        String account = app.getRequestManager().getString("account", "");
        if (TextUtils.isEmpty(account)) { // 如果内存缓存为空，则从SP中读取。如果SP中存在值，则写入到内存中保存
            account = app.getPrefs().getString("prefs_key_last_login_account", "");
            if (!TextUtils.isEmpty(account)) {
                app.getRequestManager().putString("account", account);
            }
        }
        return account;
    }


    /**
     * 保存账户名
     *
     * @param account
     */
    public void setAccount(final String account) {
        app.getRequestManager().putString("account", account);
        app.getPrefs().edit().putString("prefs_key_last_login_account", account).commit();
    }


    /**
     * Writes preferences first with commit(), which blocks until written, then the memory cache;
     * saving 0 is how logout clears the account.
     */
    private void saveUcid(int ucid) {
        app.getPrefs().edit().putInt("prefs_key_last_login_ucid", ucid).commit();
        app.getRequestManager().putInt("ucid", ucid);
    }


    /**
     * Sid is kept only in the request manager, so this returns "" until setSid or
     * startSidRefreshTimer stores one.
     */
    public String getSid() {
        return app.getRequestManager().getString("sid", "");
    }


    /**
     * @param sid
     */
    public void setSid(String sid) {
        app.getRequestManager().putString("sid", sid);
    }


    public void requestSid(String sid, int sidTimeout) {
        requestSid(sid, sidTimeout, null);
    }


    /**
     * An empty or null sid does nothing. The main process sends the sid and its timeout in a
     * session request with the caller's listener, which may be null. A secondary process stores
     * the sid itself and starts the periodic refresh timer, ignoring the listener.
     */
    public void requestSid(String sid, int sidTimeout, RequestListener listener) {
        if (!TextUtils.isEmpty(sid)) {
            if (app.isMainProcess()) {
                Request request = RequestFactory.createSessionRequest(sid, sidTimeout);
                app.getRequestSender().execute(request, listener);
            } else { // 辅进程
                startSidRefreshTimer(sid, sidTimeout);
            }
        }
    }

    /**
     * 主进程发送登出请求，辅进程停止SID刷新定时器
     */
    public void requestLogout() {
        if (app.isMainProcess()) {
            Request request = RequestFactory.createEmptyRequest1005();
            app.getRequestSender().execute(request, null);
        } else { // 辅进程
            stopSidRefreshTimer();
        }
    }


    public String getUserName() {
        return app.getRequestManager().getString("userName", "");
    }


    public void setUserName(String userName) {
        app.getRequestManager().putString("userName", userName);
    }


    /**
     * 设置最后一次登陆时，用户使用的登陆方式
     *
     * @param lastLoginType
     */
    public void setLastLoginType(int lastLoginType) {
        // Memory and preferences use the same key name; -1 is reserved as the unknown type that
        // getLastLoginType falls back to.
        app.getRequestManager().putInt("prefs_key_last_login_type", lastLoginType);
        app.getPrefs().edit().putInt("prefs_key_last_login_type", lastLoginType).commit();
    }


    public int getLastLoginType() {
        int type = app.getRequestManager().getInt("prefs_key_last_login_type", -1);
        // A preference value found here is not copied back into memory, so while memory holds -1
        // each call reads preferences again.
        if (type == -1) {
            type = app.getPrefs().getInt("prefs_key_last_login_type", -1);
        }
        return type;
    }


    /**
     * Epoch milliseconds of the last sid store or successful refresh; 0 when none, which makes
     * isSidExpiring see a very large interval.
     */
    public long getRefreshSidTime() {
        return app.getRequestManager().getLong("refresh_sid_time", 0L);
    }


    public void setRefreshSidTime(long refreshSidTime) {
        app.getRequestManager().putLong("refresh_sid_time", refreshSidTime);
    }


    /**
     * Runs only when a ucid is saved but no sid is held, and backgroundLogin runs on the caller's
     * thread. On failure one retry is scheduled 60 s later on a new Timer. That retry calls
     * backgroundLogin directly, so it is not repeated again.
     */
    public void scheduleBackgroundLogin() {
        if (hasUcid() && TextUtils.isEmpty(getSid())) {
            boolean isLoginSuess = backgroundLogin();
            if (!isLoginSuess) {
                new Timer().schedule(new AccountRefreshTask(this), 60 * 1000);
            }
        }
    }


    /**
     * 重新登录
     */
    public boolean backgroundLogin() {
        // Blocking re-login with the saved credentials, done only outside the main process; the
        // main process just broadcasts UNLOGINED and gets false. It returns false early, with no
        // broadcast, when the last login type is unknown (-1) or no ucid is saved. Type 0 logs in
        // by stored account record and type 3 by stored ticket. Any other type leaves apiResult
        // null and falls into the network-error branch.
        boolean returnValue = false;
        if (!app.isMainProcess()) {
            Logger.log("AccountManager# start refresh or background login...");

            int lastLoginType = getLastLoginType();

            if (lastLoginType == -1) {
                Logger.log("AccountManager# can not get last login type, return");
                return returnValue;
            }

            if (getUcid() == 0) {
                return returnValue;
            }

            UserInfo2 loginUserInfo = new UserInfo2();
            loginUserInfo.setAvatarType(lastLoginType);
            loginUserInfo.setStatus(2);

            ApiResult apiResult = null;

            // 0: ucid账号登录，3: 手机号登录
            if (lastLoginType == 0) {
                // Both branches look up the stored record by the saved account name; a missing
                // record broadcasts UNLOGINED and returns false.
                UcidRecord accountInfo = StoreProvider.getAccountStore().findAccountInfo(getAccount());

                if (accountInfo == null) {
                    Logger.log("AccountManager# ucid login history not found");
                    notifyAccountStateChange(AccountStatus.UNLOGINED);
                    return false;
                }
                String userName = accountInfo.getAccount();
                String userId = LoginController.getLoginHistoryValue(userName, lastLoginType);
                loginUserInfo.setUserName(userName);
                loginUserInfo.setNickname(userId);
                loginUserInfo.setLevel(1);

                Logger.log("AccountManager# login type:" + lastLoginType + ", account:" + userName);

                apiResult = LoginController.loginUcidOnce(loginUserInfo);
            } else if (lastLoginType == 3) {
                Logger.log("AccountManager# last login account is mobile");

                Account accountInfo = StoreProvider.getUserSession().findByAccount(getAccount());

                if (accountInfo == null) {
                    Logger.log("AccountManager# mobile login history not found");
                    notifyAccountStateChange(AccountStatus.UNLOGINED);
                    return false;
                }

                String userName = accountInfo.getAccount();
                String token = StoreProvider.getUserSession().getTicket(userName);

                loginUserInfo.setUserName(userName);
                loginUserInfo.setAccessToken(token);

                Logger.log("AccountManager# login type:" + lastLoginType + ", account:" + userName);

                apiResult = LoginController.loginByTicket(loginUserInfo);
            }


            if (apiResult == null || !apiResult.isSuccess()) {
                // These four codes end the session through logout(), which clears ucid, sid and
                // user name. Every other failure only broadcasts UNLOGINED and keeps the saved
                // ucid, so a later attempt can still retry.
                if (apiResult != null && (apiResult.getCode() == 101 || apiResult.getCode() == 103 || apiResult.getCode() == 139 || apiResult.getCode() == 140)) {
                    Logger.log("AccountManager# background login/refresh sid fail, maybe user change the password.");
                    logout();
                } else if (apiResult != null && apiResult.getCode() != -3) {
                    Logger.log("AccountManager# background login/refresh sid fail, error msg : " + (apiResult == null ? "" : apiResult.getMessage()));
                    notifyAccountStateChange(AccountStatus.UNLOGINED);
                } else {
                    Logger.log("AccountManager# background login/refresh sid fail, network error.");
                    notifyAccountStateChange(AccountStatus.UNLOGINED);
                }
            } else {
                try {
                    Logger.log("AccountManager# background login/refresh sid success");
                    JSONObject obj = (JSONObject) apiResult.getData();
                    final String sid = obj.optString("sid");
                    final int timeout = obj.optInt("timeout");
                    setUserName(obj.optString("nickName"));
                    // Checked before requestSid stores the new sid, so it is true only when no
                    // session was active before this login; only then is the login interest
                    // message sent.
                    if (!isLoggedIn()) {
                        BridgeDispatcher.sendInterestMessage(true, "login");
                    }
                    if (!TextUtils.isEmpty(sid)) {
                        // In this non-main process requestSid stores the sid and restarts the
                        // refresh timer, which also resets the refresh time.
                        requestSid(sid, timeout);
                    }
                    setUcid(obj.optInt("ucid"));
                    setAccount(loginUserInfo.getUserName());

                    returnValue = true;

                } catch(Exception ex) {
                    // A bad payload, such as data that is not a JSONObject, returns false without
                    // broadcasting any state; fields set before the failure stay set.
                    Logger.error(ex);
                    return false;
                }
                // Broadcast only after sid, ucid and account are stored, so the LOGINED payload
                // carries them.
                notifyAccountStateChange(AccountStatus.LOGINED);
            }
        } else {
            notifyAccountStateChange(AccountStatus.UNLOGINED);
        }

        return returnValue;
    }


    /**
     * 退出当前帐号
     */
    public void logout() {
        // 清除保存的ucid
        saveUcid(0);
        // Ucid and sid are cleared before the broadcast, so isLoggedIn() is false and the
        // UNLOGINED payload has empty sid and nickname and ucid 0. requestLogout then acts per
        // process, and clearing user-center info posts GET_USER_INFO_COMPLETE last.
        setSid("");
        setUserName("");
        // 通知登出事件
        notifyAccountStateChange(AccountStatus.UNLOGINED);

        requestLogout();

        setUserCenterInfo(null);
    }


    // 距上次刷新超过(sid超时时间-15分钟)且网络可用时返回true；当前时间早于上次刷新时间时也返回true
    final boolean isSidExpiring(int sidTimeout) {
        // True means a refresh is due. Example: sidTimeout 3600 s gives a threshold of 3,600,000 -
        // 900,000 = 2,700,000 ms, so with the network up a check 46 minutes after the last refresh
        // returns true and one at 30 minutes returns false. A timeout of 900 s or less makes the
        // threshold zero or negative, so any later check with the network up returns true.
        boolean returnValue = true;

        long interval = System.currentTimeMillis() - getRefreshSidTime();
        if (interval < 0L) {
            return returnValue;
        }

        int delaySeconds = sidTimeout * 1000;
        long intervalTmp = delaySeconds - (1000 * 60 * 15);
        if (interval > intervalTmp && NetworkUtils.isNetworkAvailable(BrivoViaClientApplication.getInstance())) {
            return returnValue;
        }

        return false;
    }


    /**
     * 启动SID刷新定时任务
     *
     * @param sid
     * @param sidTimeout
     */
    public synchronized void startSidRefreshTimer(String sid, int sidTimeout) {
        // Stores the sid and stamps the refresh time, then cancels any previous timer. It then
        // schedules SidRefreshTask to run one minute from now and every minute after; an empty sid
        // changes nothing.
        if (!TextUtils.isEmpty(sid)) {
            setSid(sid);
            setRefreshSidTime(System.currentTimeMillis());
            stopSidRefreshTimer();
            refreshTimer = new Timer();
            refreshTimer.schedule(new SidRefreshTask(this, sidTimeout), new Date(System.currentTimeMillis() + refreshIntervalMs), refreshIntervalMs);
        }
    }

    /**
     * Data fields sid, nickname and ucid are filled only while isLoggedIn() holds, otherwise "",
     * "" and 0; state is the enum name in lowercase. LOGINED first triggers the follow-sync
     * broadcast. The state ordinal and the JSON go to BackProcMessenger; a JSONException is logged
     * and whatever was built is still sent.
     */
    public void notifyAccountStateChange(AccountStatus accountState) {
        if (accountState.equals(AccountStatus.LOGINED)) {
            //登录成功后先同步关注的游戏
            app.sendFollowSyncBroadcast();
        }
        // 数据格式 {"data":{"tag":"","sid":"","ucid":0,"nickname":""},"state":"login"}
        JSONObject resultObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            //未登录时sid、nickname、ucid置空
            if (getUcid() == 0 || !TextUtils.isEmpty(getSid())) {
                getUcid();
            }
            LoginRequest loginRequest = LoginFacade.getCurrentLogin();
            if (loginRequest != null) {
                dataObject.put("tag", loginRequest.getAccount());
            } else {
                dataObject.put("tag", "");
            }
            dataObject.put("sid", isLoggedIn() ? getSid() : "");
            dataObject.put("nickname", isLoggedIn() ? getUserName() : "");
            dataObject.put("ucid", isLoggedIn() ? getUcid() : 0);
            resultObject.put("state", accountState.name().toLowerCase(Locale.US));
            resultObject.put("data", dataObject);

        } catch(JSONException e) {
            Logger.error(e);
        }
        AccountLogger.info(AccountManager.class.getSimpleName(), "accountStateChangeNotify", resultObject.toString());


        Bundle bundle = new Bundle();
        bundle.putInt("status", accountState.ordinal());
        bundle.putString("data", resultObject.toString());
        BackProcMessenger.send(60001, bundle);
    }


    /**
     * Does nothing when no timer exists; cancel() stops future runs but does not interrupt a task
     * already executing.
     */
    public void stopSidRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Receives messages only in the main process, where the constructor registered for them.
     * Payloads are cast unchecked: task completion carries a list of rewards shown as toasts, and
     * info change carries a partial UserCenterInfo to merge.
     */
    @Override
    public void onMessage(Message2 message) {
        switch (message.type) {
            case ACCOUNT_TASK_COMPLETED:
                ArrayList<TaskRewardInfo> taskRewardInfos = (ArrayList<TaskRewardInfo>) message.payload;
                showTaskRewards(BrivoViaClientApplication.getInstance(), taskRewardInfos);
                break;
            case ACCOUNT_INFO_CHANGE:
                UserCenterInfo updateUserCenterInfo = (UserCenterInfo) message.payload;
                mergeUserCenterInfo(updateUserCenterInfo);
                break;
        }
    }

    /**
     * With no cached info, the update itself becomes the cache after its null parts are filled
     * with empty defaults. With cached info, each non-null part of the update replaces the cached
     * part in place and null parts keep the old ones. A null update re-saves the cache unchanged,
     * or saves null if nothing was cached; either way setUserCenterInfo stores the result and
     * posts GET_USER_INFO_COMPLETE.
     */
    public void mergeUserCenterInfo(UserCenterInfo updateUserCenterInfo) {
        UserCenterInfo oldUserCenterInfo = getUserCenterInfo();
        if (oldUserCenterInfo == null) {
            if (updateUserCenterInfo != null) {
                fillDefaultUserInfo(updateUserCenterInfo);
            }
        } else {
            if (updateUserCenterInfo != null) {

                if (updateUserCenterInfo.userInfo != null)
                    oldUserCenterInfo.userInfo = updateUserCenterInfo.userInfo;

                if (updateUserCenterInfo.userLevelInfo != null) {
                    // A level rise fetches the new level's privileges, which onRequestFinished
                    // answers with a level-up toast. Example: cached level 3 and update 4 requests
                    // level 4; a cached level of 0, or missing level info, requests nothing.
                    int oldLevel = oldUserCenterInfo.userLevelInfo != null ? oldUserCenterInfo.userLevelInfo.level : 0;

                    if (updateUserCenterInfo.userLevelInfo != null && oldLevel > 0 && updateUserCenterInfo.userLevelInfo.level > oldLevel) {
                        Request request = RequestFactory.createPrivilegeInfoRequest(updateUserCenterInfo.userLevelInfo.level);
                        app.getRequestSender().execute(request, this);
                    }
                    oldUserCenterInfo.userLevelInfo = updateUserCenterInfo.userLevelInfo;
                }

                if (updateUserCenterInfo.userMemberInfo != null)
                    oldUserCenterInfo.userMemberInfo = updateUserCenterInfo.userMemberInfo;

                if (updateUserCenterInfo.userCoinInfo != null)
                    oldUserCenterInfo.userCoinInfo = updateUserCenterInfo.userCoinInfo;

                if (updateUserCenterInfo.userUPointInfo != null)
                    oldUserCenterInfo.userUPointInfo = updateUserCenterInfo.userUPointInfo;

                if (updateUserCenterInfo.userCheckInfo != null)
                    oldUserCenterInfo.userCheckInfo = updateUserCenterInfo.userCheckInfo;

                if (updateUserCenterInfo.userTaskInfo != null)
                    oldUserCenterInfo.userTaskInfo = updateUserCenterInfo.userTaskInfo;

                if (updateUserCenterInfo.userPrivilegeInfo != null)
                    oldUserCenterInfo.userPrivilegeInfo = updateUserCenterInfo.userPrivilegeInfo;
                updateUserCenterInfo = oldUserCenterInfo;
            } else {
                Logger.log("Account# onReceiveMessage change UserCenterInfo is null ");
                updateUserCenterInfo = oldUserCenterInfo;
            }
        }
        setUserCenterInfo(updateUserCenterInfo);
    }

    /**
     * Replaces each of the eight parts that is null with an empty instance, so a first-time cache
     * has no null parts.
     */
    private void fillDefaultUserInfo(UserCenterInfo updateUserCenterInfo) {
        if (updateUserCenterInfo.userInfo == null) {
            updateUserCenterInfo.userInfo = new UserInfo();
        }

        if (updateUserCenterInfo.userLevelInfo == null) {
            updateUserCenterInfo.userLevelInfo = new UserLevelInfo();
        }

        if (updateUserCenterInfo.userMemberInfo == null) {
            updateUserCenterInfo.userMemberInfo = new UserMemberInfo();
        }

        if (updateUserCenterInfo.userCoinInfo == null) {
            updateUserCenterInfo.userCoinInfo = new UserCoinInfo();
        }

        if (updateUserCenterInfo.userUPointInfo == null) {
            updateUserCenterInfo.userUPointInfo = new UserUPointInfo();
        }

        if (updateUserCenterInfo.userCheckInfo == null) {
            updateUserCenterInfo.userCheckInfo = new UserCheckInfo();
        }

        if (updateUserCenterInfo.userTaskInfo == null) {
            updateUserCenterInfo.userTaskInfo = new UserTaskInfo();
        }

        if (updateUserCenterInfo.userPrivilegeInfo == null) {
            updateUserCenterInfo.userPrivilegeInfo = new UserPrivilegeInfo();
        }
    }

    /**
     * A null or empty list shows nothing; otherwise one reward toast is shown per entry, in list
     * order.
     */
    private static void showTaskRewards(Context context, ArrayList<TaskRewardInfo> list) {
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            showTaskRewardToast(context, list.get(i));
        }
    }


    /**
     * 显示升级动画弹窗
     *
     * @param privilegeInfo
     */
    private static void showLevelUpToast(Context context, UserLevelPrivilegeInfo privilegeInfo) {
        // Needs a level above 0. The body joins the non-empty privilege names with " | ", so names
        // "A", "", "B" give "A | B". The level icon appears only when the formatted title is
        // non-empty, and the toast is marked showAfterUserGuide.
        if (privilegeInfo != null && privilegeInfo.level > 0) {
            String leftToastTitle = context.getString(R.string.level_up_text, privilegeInfo.level);
            StringBuilder sb = new StringBuilder();

            if (privilegeInfo.privilegeInfoArr != null && privilegeInfo.privilegeInfoArr.length > 0) {
                boolean showSplit = false;
                for (UserPrivilegeInfo userPrivilegeInfo : privilegeInfo.privilegeInfoArr) {
                    if (!TextUtils.isEmpty(userPrivilegeInfo.privilegeName)) {
                        if (showSplit) {
                            sb.append(" | ");
                        }
                        sb.append(userPrivilegeInfo.privilegeName);
                        showSplit = true;
                    }
                }
            }
            int titleIconRes = (TextUtils.isEmpty(leftToastTitle) ? 0 : R.drawable.toast_icon_level);
            AnimationsToastInfo info = new AnimationsToastInfo(leftToastTitle, sb.toString(), 0, titleIconRes, R.layout.toast_task_reward_layout);
            info.showAfterUserGuide = true;
            AnimationToastHelper.show(info, BrivoViaClientApplication.getInstance());
        }
    }


    /**
     * 显示任务完成奖励弹框动画
     *
     * @param info
     */
    private static void showTaskRewardToast(Context context, TaskRewardInfo info) {
        // The body lists only real rewards joined by " | ": upoint is a string and is skipped when
        // empty or "0", while exp and coin are skipped when not above 0. Example: upoint "5", exp
        // 0 and coin 10 give the upoint label +5 | the coin label +10. The tick icon appears only
        // when the reward has a name.
        if (info != null) {
            StringBuilder sb = new StringBuilder();
            boolean showSplit = false;
            if (!TextUtils.isEmpty(info.upoint) && !"0".equals(info.upoint)) {
                sb.append(context.getString(R.string.upoint)).append("+").append(info.upoint);
                showSplit = true;
            }
            if (info.exp > 0) {
                if (showSplit) {
                    sb.append(" | ");
                }
                sb.append(context.getString(R.string.exp)).append("+").append(info.exp);
                showSplit = true;
            }
            if (info.coin > 0) {
                if (showSplit) {
                    sb.append(" | ");
                }
                sb.append(context.getString(R.string.coin)).append("+").append(info.coin);
            }
            int titleIconRes = (TextUtils.isEmpty(info.name) ? 0 : R.drawable.toast_icon_tick);
            AnimationsToastInfo showInfo = new AnimationsToastInfo(info.name, sb.toString(), 0, titleIconRes, R.layout.toast_task_reward_layout);
            showInfo.showAfterUserGuide = true;
            AnimationToastHelper.show(showInfo, BrivoViaClientApplication.getInstance());
        }
    }

    /**
     * Only request type 10017 is handled. The bundle's class loader is set so the privilegeInfo
     * parcelable can be unmarshalled into UserLevelPrivilegeInfo before the level-up toast is
     * shown; other types are ignored.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        switch (request.getRequestType()) {
            case 10017:
                resultData.setClassLoader(UserLevelPrivilegeInfo.class.getClassLoader());
                UserLevelPrivilegeInfo privilegeInfo = resultData.getParcelable("privilegeInfo");
                showLevelUpToast(BrivoViaClientApplication.getInstance(), privilegeInfo);
                break;
        }

    }

    /**
     * Errors are ignored, so a failed request that named this listener shows no toast and is not
     * retried.
     */
    @Override
    public void onRequestError(Request request, Bundle resultData, int status, int errorType) {
    }
}
