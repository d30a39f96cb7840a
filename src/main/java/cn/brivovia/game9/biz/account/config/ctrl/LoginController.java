/*
 * Signs a user in against the remote account API and records the outcome in the session state and
 * local history. loginWithOptions first waits on SystemConfigCtrl, then dispatchLogin picks a flow
 * by the avatar type: 0 posts account credentials, 3 posts an SMS code or a ticket, 301 posts a QQ
 * token and ticket, and 1 returns an empty success. On success, the account, SMS, ticket and QQ
 * flows write the ucid, sid and account into the AccountManager and the static AccountState
 * fields. The account, SMS and ticket flows also store history rows through StoreProvider daos.
 * Failures are rewritten into fixed result codes with user-facing messages, and code 99 becomes
 * -5. Static fields shared across calls hold the set of accounts that need a captcha and the
 * ApiClient in use.
 */
package cn.brivovia.game9.biz.account.config.ctrl;

import android.os.Bundle;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.AccountManager;
import cn.brivovia.game9.biz.account.login2.DeviceInfo;
import cn.brivovia.game9.biz.account.login2.TokenHolder;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.db.history.AccountHistoryDao;
import cn.brivovia.game9.biz.account.db.history.UcidGameDao;
import cn.brivovia.game9.biz.account.db.history.UcidHistoryDao;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.account.login.item.AccountRecord;
import cn.brivovia.game9.biz.account.login.item.UcidRecord;
import cn.brivovia.game9.biz.account.login.log.AccountLogger;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login.response.ApiClient;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.request.data.AccountTicketData;
import cn.brivovia.game9.biz.account.request.data.ChangePasswordData;
import cn.brivovia.game9.biz.account.request.data.EmptyData;
import cn.brivovia.game9.biz.account.request.data.LoginData;
import cn.brivovia.game9.biz.account.request.data.MobileCaptchaData;
import cn.brivovia.game9.biz.account.request.data.SmsLoginData;
import cn.brivovia.game9.biz.account.request.data.TokenTicketData;
import cn.brivovia.game9.biz.account.login.validation.JsonUtils;
import cn.brivovia.game9.biz.account.login.util.StringUtils;
import cn.brivovia.game9.biz.account.login.validation.crypto.CryptoUtils;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.ResultCallback;
import cn.brivovia.game9.biz.account.request.UserInfo2;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
   private static long lastCaptchaCheckTime = 0L;
   /**
    * Created on first use by updateCaptchaAccounts. Holds the account names whose last login
    * response had isCheckCaptcha set to 1, and isNeedCaptcha reads it.
    */
   private static Set captchaAccounts = null;
   /**
    * In the shown code it is only cancelled and cleared, by stopTimer.
    */
   private static Timer timer = null;
   private static boolean loginInProgress = false;
   public static boolean ucidLoginEnabled = false;
   public static ResultCallback currentLoginInfo = null;
   public static ResultCallback pendingLoginInfo = null;
   public static ResultCallback lastLoginInfo = null;
   /**
    * Holds a client only while a synchronized login send is in flight, and is reset to null right
    * after the send.
    */
   private static ApiClient apiClient = null;
   private static boolean smsLoginPending = false;

   /**
    * Same as loginWithOptions with the flag set to true.
    */
   public static ApiResult login(UserInfo2 userInfo) {
      return loginWithOptions(userInfo, true);
   }

   public static ApiResult loginWithOptions(UserInfo2 userInfo, boolean flag) {
      // If the wait for system config reports failure, no login request is made and a network
      // error result is returned instead.
      return !SystemConfigCtrl.waitForSystemConfig() ? ApiResult.error("网络错误，请稍后再试") : dispatchLogin(userInfo, flag);
   }

   /**
    * Chooses the flow by getAvatarType(). For any type not listed, apiResult stays null and null
    * is returned. For type 3, an empty access token selects SMS login and a non-empty one selects
    * ticket login.
    */
   private static ApiResult dispatchLogin(UserInfo2 userInfo, boolean flag) {
      AccountLogger.info("LoginCtrl", "login", "开始登录");
      ApiResult apiResult = null;
      if (userInfo.getAvatarType() == 0) {
         apiResult = loginUcid(1, userInfo, flag);
      } else if (userInfo.getAvatarType() == 1) {
         apiResult = loginUnsupported(userInfo);
      } else if (userInfo.getAvatarType() == 3) {
         if (StringUtils.isEmpty(userInfo.getAccessToken())) {
            apiResult = loginBySms(userInfo, flag);
         } else {
            apiResult = loginByTicketAndSave(userInfo, flag);
         }
      } else if (userInfo.getAvatarType() == 301) {
         apiResult = loginByQq(userInfo, flag);
      }

      AccountLogger.info("LoginCtrl", "login", "结束登录");
      return apiResult;
   }

   /**
    * Posts account.login with the packed credentials and the sync data, then updates the captcha
    * set from isCheckCaptcha. On success it stores session state and history; otherwise it maps
    * server codes to fixed results. retryCount bounds the recursion on code 133, and dispatchLogin
    * passes 1. For example, a level 0 user with the network up who gets 133 retries with 0; a
    * second 133 then becomes -5.
    */
   private static synchronized ApiResult loginUcid(int retryCount, UserInfo2 userInfo, boolean flag) {
      LoginData loginData = null;

      try {
         loginData = packLoginData(userInfo);
         loginData.setEx(LoginData.createSynRegData(true));
      } catch (Exception e) {
         // Packing fails for an unknown level or an empty encryption result, and the exception
         // message becomes the result text under code 101.
         return ApiResult.create(101, e.getMessage());
      }

      apiClient = new ApiClient();
      // apiClient is assigned before the send and cleared after it, so it is non-null only during
      // the call.
      ApiResult apiResult = apiClient.send("account.login", loginData, TokenHolder.token);
      apiClient = null;
      AccountLogger.debug("LoginCtrl", "ucLogin", "执行ucid登录，用户名：" + userInfo.getUserName() + ",登录结果：" + apiResult.getCode() + ",登录响应码：" + apiResult.getCode());
      JSONObject responseData = null;
      // The data may be missing or may not be a JSON object; in that case the captcha update is
      // skipped.
      if (apiResult.getData() instanceof JSONObject) {
         responseData = (JSONObject)apiResult.getData();
      }

      if (responseData != null) {
         // A missing isCheckCaptcha reads as 0, which removes the account from the captcha set.
         // Values other than 0 or 1 are only logged.
         int isCheckCaptcha = responseData.optInt("isCheckCaptcha", 0);
         if (isCheckCaptcha == 0) {
            updateCaptchaAccounts(userInfo.getUserName(), false);
         } else if (isCheckCaptcha == 1) {
            updateCaptchaAccounts(userInfo.getUserName(), true);
         } else {
            AccountLogger.error("LoginCtrl", "ucLogin", "server return isCheckCaptcha error");
         }
      }

      if (apiResult.isSuccess()) {
         loginInProgress = false;
         SdkPreference.setLastLoginUCAccount(userInfo.getUserName());
         if (SdkPreference.getForceShowLogin()) {
            SdkPreference.setForceShowLogin(false);
         }

         // getInt and getString below throw JSONException when ucid, sid or timeout is missing.
         // The catch only logs, so any fields written before the failing line keep their new
         // values.
         JSONObject data = (JSONObject)apiResult.getData();

         try {
            int ucid = data.getInt("ucid");
            AccountManager accountManager = BrivoViaClientApplication.getInstance().getAccountManager();
            accountManager.setUcid(ucid);
            accountManager.setAccount(userInfo.getUserName());
            AccountState.lastAccount = "拇指游戏中心";
            accountManager.setUserName(data.optString("nickName"));
            accountManager.setLastLoginType(userInfo.getAvatarType());
            Bundle bundle = new Bundle();
            bundle.putInt("ucid", ucid);
            setSid(data.getString("sid"), data.getInt("timeout"));
            AccountState.currentUser = userInfo;
            AccountState.lastToken = userInfo.getUserName();
            // loginData.getPassword() is the value packLoginData set: encrypted for level 0,
            // passed through unchanged for level 1.
            saveUcidHistory(userInfo, loginData.getPassword());
            AccountState.networkReady = false;
            AccountState.initialized = false;
            // loginCount still holds the ucid of the previous login. debugEnabled becomes true
            // only when that stored ucid is non-zero and different, for example stored 1001 and
            // now 1002. A first login (stored 0) or the same ucid gives false.
            if (AccountState.loginCount != ucid && AccountState.loginCount != 0) {
               AccountState.debugEnabled = true;
            } else {
               AccountState.debugEnabled = false;
            }

            AccountState.loginCount = ucid;
            // autoLogin was just set by saveUcidHistory, so the count rises only when a remembered
            // record was matched.
            if (AccountState.autoLogin) {
               SdkPreference.increaseLoginCount();
            }
         } catch (JSONException e) {
            e.printStackTrace();
            AccountLogger.error("LoginCtrl", "ucLogin", data.toString());
         }
      } else if (apiResult.getCode() == 101) {
         // On code 101, a remembered record for this account is switched to not remembered before
         // the fixed message is returned.
         UcidRecord record = findUcidRecord(userInfo.getUserName());
         if (record != null && record.isRemembered()) {
            record.setRemembered(false);
            saveUcidRecord(record);
         }

         apiResult = ApiResult.create(101, "账号或密码错误，请重新输入");
      } else if (apiResult.getCode() == 102) {
         apiResult = ApiResult.create(102, "账号或密码错误，请重新输入");
      } else if (apiResult.getCode() == -3) {
         apiResult = ApiResult.create(-3, "网络错误，请稍后再试");
      } else if (apiResult.getCode() == 133) {
         // retry only for level 0 while attempts remain and the network is up
         if (!CryptoUtils.isNetworkAvailable()) {
            apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
         } else if (userInfo.getLevel() != 0) {
            // A level other than 0 is never retried and becomes a 101 result.
            apiResult = ApiResult.create(101, "验证失败，请重新输入密码！");
         } else if (retryCount > 0) {
            apiResult = loginUcid(retryCount - 1, userInfo, flag);
         } else {
            apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
         }
      } else if (apiResult.getCode() == 134) {
         if (userInfo.getLevel() == 1) {
         }

         apiResult = ApiResult.create(101, "验证失败，请重新输入密码！");
      } else if (apiResult.getCode() == 10) {
         apiResult = ApiResult.create(10, "请求参数错误");
      } else if (apiResult.getCode() != -11 && apiResult.getCode() != 12 && apiResult.getCode() != 13 && apiResult.getCode() == 99) {
         apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
      }

      return apiResult;
   }

   /**
    * Makes one attempt at account.login with no sync data and no retry. It does not update the
    * captcha set and writes no state or history; only code 99 is rewritten.
    */
   public static synchronized ApiResult loginUcidOnce(UserInfo2 userInfo2) {
      LoginData loginData = null;

      try {
         loginData = packLoginData(userInfo2);
      } catch (Exception e) {
         return ApiResult.create(101, e.getMessage());
      }

      apiClient = new ApiClient();
      ApiResult apiResult = apiClient.send("account.login", loginData, TokenHolder.token);
      apiClient = null;
      if (!apiResult.isSuccess() && apiResult.getCode() == 99) {
         apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
      }

      return apiResult;
   }

   /**
    * Ticket login with no local side effects. The avatar URL field carries the captcha, and the
    * request is sent with DeviceInfo.channel instead of the token.
    */
   public static synchronized ApiResult loginByTicket(UserInfo2 userInfo2) {
      AccountTicketData accountTicketData = new AccountTicketData();
      accountTicketData.setAccount(userInfo2.getUserName());
      accountTicketData.setTicket(userInfo2.getAccessToken());
      accountTicketData.setCaptcha(userInfo2.getAvatarUrl());
      apiClient = new ApiClient();
      ApiResult apiResult = apiClient.send("account.ticketLogin", accountTicketData, DeviceInfo.channel);
      apiClient = null;
      if (!apiResult.isSuccess() && apiResult.getCode() == 99) {
         apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
      }

      return apiResult;
   }

   /**
    * getNickname() supplies the password, and getLevel() says how it is given. Level 0 is
    * encrypted with CryptoUtils.encrypt(1, ...), level 1 is used as is, and any other level
    * throws. The encrypt flag is set to 1 in both cases, and the captcha is added only when it is
    * non-empty.
    */
   private static LoginData packLoginData(UserInfo2 userInfo2) throws Exception {
      LoginData loginData = new LoginData();
      loginData.setName(userInfo2.getUserName());
      if (userInfo2.getLevel() == 0) {
         try {
            String encrypted = CryptoUtils.encrypt(1, userInfo2.getNickname());
            if (StringUtils.isNotEmpty(encrypted)) {
               loginData.setPassword(encrypted);
            } else {
               throw new Exception("账号或密码错误，请重新输入");
            }
         } catch (Exception e) {
            e.printStackTrace();
            AccountLogger.error("LoginCtrl", "packLoginData", "密码采用RSA加密失败");
            throw new Exception("账号或密码错误，请重新输入");
         }
      } else {
         if (userInfo2.getLevel() != 1) {
            AccountLogger.error("LoginCtrl", "packLoginData", "H5传递过来的密码加密类型有误");
            throw new Exception("密码加密类型有误");
         }

         loginData.setPassword(userInfo2.getNickname());
      }

      // getStatus() is sent as the loginFrom value.
      loginData.setLoginFrom(userInfo2.getStatus());
      loginData.setEncrypt(1);
      String captcha = userInfo2.getAvatarUrl();
      if (StringUtils.isNotEmpty(captcha)) {
         loginData.setCaptcha(captcha);
      }

      return loginData;
   }

   /**
    * Builds a fresh record that replaces the stored one for userName, and isMale() decides whether
    * a password value is kept in it. autoLogin and lastNickname are reset first and set again only
    * when an existing remembered record is matched. For level 1, the remembered flag of an
    * existing record is carried over and the noPwd marker is stored. For level 0, the encrypted
    * password is stored unless the remembered saved password matches.
    */
   private static void saveUcidHistory(UserInfo2 userInfo2, String encryptedPassword) {
      UcidRecord ucidRecord = new UcidRecord();
      String userName = userInfo2.getUserName();
      String nickname = userInfo2.getNickname();
      boolean male = userInfo2.isMale();
      AccountState.autoLogin = false;
      AccountState.lastNickname = "";
      UcidRecord existing = findUcidRecord(userName);
      if (userInfo2.getLevel() == 1) {
         ucidRecord.setAccount(userName);
         ucidRecord.setLastLoginTime(System.currentTimeMillis());
         if (existing != null && existing.isRemembered()) {
            ucidRecord.setRemembered(true);
            AccountState.autoLogin = true;
            // lastNickname takes the stored password of the remembered record.
            AccountState.lastNickname = existing.getPassword();
            if (male) {
               ucidRecord.setPassword("noPwd");
            }
         } else if (male) {
            ucidRecord.setPassword("noPwd");
         }
      } else {
         // Levels other than 0 and 1 return here, so no record is written.
         if (userInfo2.getLevel() != 0) {
            AccountLogger.error("LoginCtrl", "saveUcidHistory", "登录时传递过来的密码加密类型有误，客户端可能被破解");
            return;
         }

         if (existing == null) {
            ucidRecord.setAccount(userName);
            ucidRecord.setLastLoginTime(System.currentTimeMillis());
            if (male && StringUtils.isNotEmpty(encryptedPassword)) {
               String passwordToSave = encryptedPassword;
               ucidRecord.setPassword(passwordToSave);
            }
         } else if (existing.isRemembered()) {
            String savedPassword = existing.getPassword();
            // The value from getNickname() is compared with the saved password. When they are
            // equal, the login counts as automatic and the row gets the noPwd marker instead of
            // the new encrypted password, but only when isMale() is true.
            if (StringUtils.isNotEmpty(savedPassword) && StringUtils.isNotEmpty(nickname) && savedPassword.equals(nickname)) {
               ucidRecord.setAccount(userName);
               ucidRecord.setLastLoginTime(System.currentTimeMillis());
               AccountState.autoLogin = true;
               AccountState.lastNickname = savedPassword;
               if (male) {
                  ucidRecord.setPassword("noPwd");
                  ucidRecord.setRemembered(true);
               }
            } else {
               ucidRecord.setAccount(userName);
               ucidRecord.setLastLoginTime(System.currentTimeMillis());
               if (male && StringUtils.isNotEmpty(encryptedPassword)) {
                  String passwordToSave = encryptedPassword;
                  ucidRecord.setPassword(passwordToSave);
               }
            }
         } else {
            ucidRecord.setAccount(userName);
            ucidRecord.setLastLoginTime(System.currentTimeMillis());
            if (male && StringUtils.isNotEmpty(encryptedPassword)) {
               String passwordToSave = encryptedPassword;
               ucidRecord.setPassword(passwordToSave);
            }
         }
      }

      // Every level 0 and level 1 path reaches this save, and each one has set the account and
      // time on the record.
      saveUcidRecord(ucidRecord);
   }

   /**
    * Looks up the record by account in the account store.
    */
   private static UcidRecord findUcidRecord(String s) {
      UcidHistoryDao ucidHistoryDao = StoreProvider.getAccountStore();
      UcidRecord ucidRecord = ucidHistoryDao.findAccountInfo(s);
      return ucidRecord;
   }

   /**
    * Sets the user account type to 0, updates the current row through the token cache dao, then
    * saves the record. It returns true whatever the daos report.
    */
   public static boolean saveUcidRecord(UcidRecord ucidRecord) {
      SdkPreference.setUserAccountType(0);
      AccountLogger.info("LoginCtrl", "saveUcidRecord", "更新ucid登录历史");
      UcidHistoryDao ucidHistoryDao = StoreProvider.getAccountStore();
      UcidGameDao ucidGameDao = StoreProvider.getTokenCache();
      ucidGameDao.insertOrUpdateCurrent();
      ucidHistoryDao.saveOrInsert(ucidRecord);
      return true;
   }

   /**
    * Type 1 makes no request and reports success with empty data.
    */
   private static synchronized ApiResult loginUnsupported(UserInfo2 userInfo2) {
      return ApiResult.success("");
   }

   /**
    * Stores the sid on the AccountManager and passes it with the timeout to requestSid. A null or
    * empty sid does nothing.
    */
   public static synchronized void setSid(String sid, int timeout) {
      AccountLogger.info("LoginCtrl", "setCurrentSid", "保存sid");
      if (sid != null && sid.length() > 0) {
         AccountManager inst = BrivoViaClientApplication.getInstance().getAccountManager();
         inst.setSid(sid);
         inst.requestSid(sid, timeout);
      }

   }

   /**
    * Reads sid and timeout from a successful result, defaulting to an empty string and 0. It sets
    * them only when the sid is non-empty and the timeout is positive, so a timeout of 0 skips the
    * update.
    */
   public static void saveSidFromResult(ApiResult apiResult) {
      if (apiResult != null && apiResult.isSuccess()) {
         JSONObject data = (JSONObject)apiResult.getData();
         String sid = JsonUtils.optString(data, "sid", "");
         int timeout = JsonUtils.optInt(data, "timeout", 0);
         if (sid != null && sid.length() > 0 && timeout > 0) {
            setSid(sid, timeout);
         }
      }

   }

   /**
    * Sends account.changePassword with the encrypted old and new passwords. On success it stores
    * the new sid and, for account type 0, writes a history record. On code 133 it retries while
    * retryCount is above 0 and the network is up, rebuilding the params each time; code 134
    * becomes a fixed error.
    */
   public static ApiResult changePassword(int retryCount, String password, String newPassword) {
      ChangePasswordData changePasswordData = null;

      try {
         changePasswordData = buildChangePasswordParams(password, newPassword);
      } catch (Exception e) {
         return ApiResult.error(e.getMessage());
      }

      ApiResult apiResult = ApiClient.call("account.changePassword", changePasswordData, TokenHolder.token);
      if (apiResult.isSuccess()) {
         saveSidFromResult(apiResult);
         AccountState.networkReady = false;
         AccountState.initialized = false;
         AccountState.debugEnabled = false;
         // Only account type 0 updates the history; the switch has no other cases.
         switch(SdkPreference.getUserAccountType()) {
         case 0:
            AccountManager accountManager = BrivoViaClientApplication.getInstance().getAccountManager();
            UcidRecord ucidRecord = new UcidRecord();
            // lastToken holds the account name from the last ucid login. When it is empty, the
            // numeric ucid is used as the account instead.
            if (StringUtils.isNotEmpty(AccountState.lastToken)) {
               ucidRecord.setAccount(AccountState.lastToken);
            } else {
               ucidRecord.setAccount("" + accountManager.getUcid());
            }

            // Stores the encrypted new password taken from the request params, with remembered set
            // to false.
            ucidRecord.setPassword(changePasswordData.getNewPassword());
            ucidRecord.setRemembered(false);
            ucidRecord.setLastLoginTime(System.currentTimeMillis());
            JSONObject data = (JSONObject)apiResult.getData();
            saveUcidRecord(ucidRecord);
            AccountState.autoLogin = false;
            AccountState.lastNickname = "";
         default:
         }
      } else if (apiResult.getCode() == 133) {
         if (retryCount > 0) {
            if (!CryptoUtils.isNetworkAvailable()) {
               apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
            } else {
               apiResult = changePassword(retryCount - 1, password, newPassword);
            }
         } else {
            apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
         }
      } else if (apiResult.getCode() == 134) {
         apiResult = ApiResult.error("安全验证失败，请联系客服。");
      }

      return apiResult;
   }

   /**
    * The new password uses mode 1 and the old one mode 2 of CryptoUtils.encrypt, and any failure
    * becomes one generic exception. The sid comes from the current AccountManager.
    */
   private static ChangePasswordData buildChangePasswordParams(String password, String newPassword) throws Exception {
      String encryptedNewPassword;
      String encryptedPassword;
      try {
         encryptedNewPassword = CryptoUtils.encrypt(1, newPassword);
         encryptedPassword = CryptoUtils.encrypt(2, password);
      } catch (Exception e) {
         AccountLogger.error("LoginCtrl", "constructionChangePasswdData", "构造修改密码请求参数出现异常 " + e.getMessage());
         throw new Exception("构造修改密码请求参数出现异常");
      }

      ChangePasswordData changePasswordData = new ChangePasswordData();
      changePasswordData.setSid(BrivoViaClientApplication.getInstance().getAccountManager().getSid());
      changePasswordData.setPassword(encryptedPassword);
      changePasswordData.setNewPassword(encryptedNewPassword);
      changePasswordData.setEncrypt(1);
      return changePasswordData;
   }

   /**
    * Fetches the ucid history for the device and saves each entry. It returns true whenever the
    * request succeeds, even when the list is empty or missing.
    */
   public static boolean syncUcidHistory() {
      boolean synced = false;
      EmptyData emptyData = new EmptyData();
      ApiResult apiResult = ApiClient.call("account.ucidHistoryByDevice", emptyData, TokenHolder.token);
      AccountLogger.info("LoginCtrl", "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录,结果：" + apiResult.isSuccess() + ", 响应码：" + apiResult.getCode());
      if (apiResult.isSuccess()) {
         synced = true;
         JSONObject data = (JSONObject)apiResult.getData();
         JSONArray uids = JsonUtils.optArray(data, "uids", (JSONArray)null);
         if (uids != null) {
            // Walks the array from the last element to the first, so the first element is saved
            // last. For example, a length of 3 reads indexes 2, 1 and 0.
            for(int index = 0; index < uids.length(); ++index) {
               JSONObject item = null;

               try {
                  item = uids.getJSONObject(uids.length() - 1 - index);
               } catch (JSONException e) {
                  e.printStackTrace();
               }

               String ucid = JsonUtils.optString(item, "ucid", "");
               String password = JsonUtils.optString(item, "password", "");
               if (ucid != null && ucid.length() > 0) {
                  UcidRecord ucidRecord = new UcidRecord();
                  ucidRecord.setAccount(ucid);
                  ucidRecord.setPassword(password);
                  ucidRecord.setLastLoginTime(System.currentTimeMillis());
                  // An entry is remembered exactly when it carries a non-empty password.
                  if (password != null && password.length() > 0) {
                     ucidRecord.setRemembered(true);
                  } else {
                     ucidRecord.setRemembered(false);
                  }

                  saveUcidRecord(ucidRecord);
               }
            }
         }
      }

      return synced;
   }

   /**
    * The type values follow the avatar types used in dispatchLogin. The result is "" when no
    * record exists or the type is not listed. Type 0 returns the stored password (p2), type 1 the
    * account, type 3 the stored ticket, and 301 the saved QQ ticket.
    */
   public static String getLoginHistoryValue(String account, int type) {
      String value = "";
      switch(type) {
         case 0:
            UcidRecord ucidRecord = StoreProvider.getAccountStore().findAccountInfo(account);
            if (ucidRecord != null) {
               value = ucidRecord.getPassword();
            }
            break;
         case 1:
            AccountRecord accountRecord = StoreProvider.getLoginState().findByAccount(account);
            if (accountRecord != null) {
               value = accountRecord.getAccount();
            }
            break;
         case 3:
            Account accountItem = StoreProvider.getUserSession().findByAccount(account);
            if (accountItem != null) {
               value = accountItem.getTicket();
            }
            break;
         // The account argument plays no part here; the single saved ticket is returned.
         case 301:
            String ticket = SdkPreference.getQqLoginTicket();
            if (ticket != null) {
               value = ticket;
            }
      }

      return value;
   }

   /**
    * Cancels the shared timer if one is set and clears the field, so a later call does nothing.
    */
   public static void stopTimer() {
      if (timer != null) {
         timer.cancel();
         timer = null;
      }

   }

   /**
    * Adds the account when a captcha is needed and removes it otherwise. Adding an account already
    * present, or removing one that is absent, changes nothing.
    */
   private static void updateCaptchaAccounts(String account, boolean needCaptcha) {
      if (captchaAccounts == null) {
         captchaAccounts = new HashSet();
      }

      if (needCaptcha) {
         if (!captchaAccounts.contains(account)) {
            captchaAccounts.add(account);
         }
      } else if (captchaAccounts.contains(account)) {
         captchaAccounts.remove(account);
      }

   }

   /**
    * Returns false when no login has filled the set yet, when the account is empty, or when the
    * account is not in the set.
    */
   public static boolean isNeedCaptcha(String account) {
      boolean needCaptcha = false;
      if (captchaAccounts == null) {
         AccountLogger.info("LoginCtrl", "isNeedCaptcha", "checkCaptchaAccounts is null");
      } else if (StringUtils.isEmpty(account)) {
         AccountLogger.info("LoginCtrl", "isNeedCaptcha", "account is null");
      } else {
         needCaptcha = captchaAccounts.contains(account);
      }

      return needCaptcha;
   }

   /**
    * The captcha is sent only when non-empty. Code 99 is mapped to -5 whatever the success flag
    * says.
    */
   public static ApiResult sendSmsCode(String mobile, String captcha) {
      ApiResult apiResult = null;
      MobileCaptchaData mobileCaptchaData = new MobileCaptchaData();
      mobileCaptchaData.setMobile(mobile);
      if (StringUtils.isNotEmpty(captcha)) {
         mobileCaptchaData.setCaptcha(captcha);
      }

      apiResult = ApiClient.call("account.sendSmsCode", mobileCaptchaData, DeviceInfo.channel);
      AccountLogger.debug("LoginCtrl", "sendSmsCode", "请求发送短信验证码，手机号：" + mobile + ",响应码：" + apiResult.getCode());
      if (apiResult.getCode() == 99) {
         apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
      }

      return apiResult;
   }

   /**
    * SMS login, where getUserName() is the mobile number and getSessionKey() is the code. On
    * success, onLoginSuccess sets the shared state. The returned ticket is then saved as type 3
    * history, which is the value getLoginHistoryValue returns for type 3.
    */
   private static synchronized ApiResult loginBySms(UserInfo2 userInfo2, boolean flag) {
      SmsLoginData smsLoginData = new SmsLoginData();
      smsLoginData.setMobile(userInfo2.getUserName());
      smsLoginData.setSmsCode(userInfo2.getSessionKey());
      smsLoginData.setCaptcha(userInfo2.getAvatarUrl());
      smsLoginData.setEx(SmsLoginData.createSynRegData(true));
      apiClient = new ApiClient();
      ApiResult apiResult = apiClient.send("account.smsCodeLogin", smsLoginData, DeviceInfo.channel);
      apiClient = null;
      AccountLogger.debug("LoginCtrl", "mobileLogin", "执行mobile登录，手机号：" + userInfo2.getUserName() + ",登录结果：" + apiResult.getCode() + ",登录响应码：" + apiResult.getCode());
      if (apiResult.isSuccess()) {
         loginInProgress = false;
         if (SdkPreference.getForceShowLogin()) {
            SdkPreference.setForceShowLogin(false);
         }

         JSONObject data = (JSONObject)apiResult.getData();

         try {
            AccountManager accountManager = BrivoViaClientApplication.getInstance().getAccountManager();
            onLoginSuccess(userInfo2, data);
            String ticket = data.optString("ticket");
            saveAccountHistory(userInfo2.getUserName(), ticket, 3);
         } catch (JSONException e) {
            AccountLogger.error("LoginCtrl", "mobileLogin", data.toString());
         }
      } else if (apiResult.getCode() == 99) {
         apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
      }

      return apiResult;
   }

   /**
    * Records the account and ticket with category 0 and the current time, and sets the account
    * type and last ticket account preferences. It returns true only when both dao writes report
    * success.
    */
   private static boolean saveAccountHistory(String name, String ticket, int avatarType) {
      boolean saved = false;
      AccountLogger.info("LoginCtrl", "saveAccountHistory", "更新登录历史");
      SdkPreference.setUserAccountType(avatarType);
      SdkPreference.setLastLoginTicketAccount(name);
      Account account = new Account();
      account.setAccount(name);
      account.setTicket(ticket);
      account.setCategory(0);
      account.setLastLoginTime(System.currentTimeMillis());
      AccountHistoryDao accountHistoryDao = StoreProvider.getUserSession();
      UcidGameDao ucidGameDao = StoreProvider.getTokenCache();
      boolean accountSaved = accountHistoryDao.saveAccount(account);
      boolean currentUpdated = ucidGameDao.insertOrUpdateCurrent();
      if (accountSaved && currentUpdated) {
         saved = true;
      }

      return saved;
   }

   /**
    * Type 3 ticket login. On success it saves the ticket the caller supplied, not one from the
    * response, as history under the avatar type.
    */
   private static synchronized ApiResult loginByTicketAndSave(UserInfo2 userInfo2, boolean flag) {
      AccountTicketData accountTicketData = new AccountTicketData();
      accountTicketData.setAccount(userInfo2.getUserName());
      accountTicketData.setTicket(userInfo2.getAccessToken());
      accountTicketData.setCaptcha(userInfo2.getAvatarUrl());
      apiClient = new ApiClient();
      ApiResult apiResult = apiClient.send("account.ticketLogin", accountTicketData, DeviceInfo.channel);
      apiClient = null;
      AccountLogger.debug("LoginCtrl", "ticketLogin", "执行ticket登录，账号：" + userInfo2.getUserName() + ",登录结果：" + apiResult.getCode() + ",登录响应码：" + apiResult.getCode());
      if (apiResult.isSuccess()) {
         loginInProgress = false;
         if (SdkPreference.getForceShowLogin()) {
            SdkPreference.setForceShowLogin(false);
         }

         JSONObject data = (JSONObject)apiResult.getData();

         try {
            AccountManager accountManager = BrivoViaClientApplication.getInstance().getAccountManager();
            onLoginSuccess(userInfo2, data);
            saveAccountHistory(userInfo2.getUserName(), userInfo2.getAccessToken(), userInfo2.getAvatarType());
         } catch (JSONException e) {
            e.printStackTrace();
         }
      } else if (apiResult.getCode() == 99) {
         apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
      }

      return apiResult;
   }

   /**
    * QQ login, where getEmail() carries the token that is sent and later saved as the access
    * token. On success the preferences record type 301 and the returned ticket and nickname. The
    * ucid then replaces the user name before onLoginSuccess, so the account fields hold the ucid;
    * a missing ucid reads as 0, which gives "0".
    */
   private static synchronized ApiResult loginByQq(UserInfo2 userInfo2, boolean flag) {
      TokenTicketData tokenTicketData = new TokenTicketData();
      tokenTicketData.setToken(userInfo2.getEmail());
      tokenTicketData.setTicket(userInfo2.getAccessToken());
      apiClient = new ApiClient();
      ApiResult apiResult = apiClient.send("account.qqLogin", tokenTicketData, DeviceInfo.channel);
      apiClient = null;
      AccountLogger.info("LoginCtrl", "qqLogin", "执行qq号登录，token：***" + ",登录结果：" + apiResult.getCode() + ",登录响应码：" + apiResult.getCode());
      if (apiResult.isSuccess()) {
         loginInProgress = false;
         if (SdkPreference.getForceShowLogin()) {
            SdkPreference.setForceShowLogin(false);
         }

         JSONObject data = (JSONObject)apiResult.getData();

         try {
            SdkPreference.setUserAccountType(301);
            SdkPreference.setQqAccessToken(userInfo2.getEmail());
            SdkPreference.setQqLoginTicket(data.optString("ticket"));
            SdkPreference.setQqLoginNickName(data.optString("nickName"));
            userInfo2.setUserName(String.valueOf(data.optInt("ucid")));
            onLoginSuccess(userInfo2, data);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      } else {
         // Codes 10, 139 and 140 clear the saved ticket, so getLoginHistoryValue then returns an
         // empty string for type 301.
         if (apiResult.getCode() == 10 || apiResult.getCode() == 139 || apiResult.getCode() == 140) {
            SdkPreference.setQqLoginTicket("");
         }

         if (apiResult.getCode() == 99) {
            apiResult = ApiResult.create(-5, "网络没有响应，请稍后再试");
         }
      }

      return apiResult;
   }

   /**
    * Shared success step for the SMS, ticket and QQ logins. It makes the same state writes as the
    * ucid path, except that a missing ucid reads as 0 instead of throwing, and it ends by
    * refreshing the uid through AccountComponent. It throws JSONException when sid or timeout is
    * absent, before currentUser and the later fields are set.
    */
   private static void onLoginSuccess(UserInfo2 userInfo2, JSONObject data) throws JSONException {
      AccountManager accountManager = BrivoViaClientApplication.getInstance().getAccountManager();
      int ucid = data.optInt("ucid");
      accountManager.setUcid(ucid);
      accountManager.setAccount(userInfo2.getUserName());
      AccountState.lastAccount = "拇指游戏中心";
      accountManager.setUserName(data.optString("nickName"));
      accountManager.setLastLoginType(userInfo2.getAvatarType());
      setSid(data.getString("sid"), data.getInt("timeout"));
      AccountState.currentUser = userInfo2;
      AccountState.lastToken = userInfo2.getUserName();
      AccountState.networkReady = false;
      AccountState.initialized = false;
      if (AccountState.loginCount != ucid && AccountState.loginCount != 0) {
         AccountState.debugEnabled = true;
      } else {
         AccountState.debugEnabled = false;
      }

      AccountState.loginCount = ucid;
      AccountComponent.getInstance().refreshUid();
   }

}
