/*
 * Checks the account rules through static entry points against an AccountHost created fresh for
 * each test and stopped after it. The first test covers the login type LoginFacade picks from
 * stored history, preferences and flags, and the page it opens. The second covers the
 * SdkPreference defaults and what clearLoginState resets. The third covers how the ucid and phone
 * history lists are ordered and merged, and the last the codes and messages LoginController
 * returns. The stores are static (StoreProvider, SdkPreference, FlagStore, AccountState), so the
 * default checks assume each test starts fresh, and steps run in order because later expectations
 * read values set earlier.
 */
package cn.brivovia.game9.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.brivovia.game9.activity.BaseAccountActivity;
import cn.brivovia.game9.activity.DialogAccountActivity;
import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.db.history.AccountHistoryDao;
import cn.brivovia.game9.biz.account.db.history.UcidHistoryDao;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login.item.Account;
import cn.brivovia.game9.biz.account.login.item.AccountGameId;
import cn.brivovia.game9.biz.account.login.item.UcidRecord;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login.response.ApiResult;
import cn.brivovia.game9.biz.account.login.validation.crypto.CryptoUtils;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.standin.AccountHost;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the account jobs rest on: which login page opens, the stored preferences and their
 * reset, how the login history lists are merged, and what each server result becomes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    /**
     * Created before each test and stopped after it. Its app is where started activities are read
     * from, and in the server test its server is stopped to force a network error.
     */
    private AccountHost host;

    @Before
    public void setUp() throws Exception {
        host = new AccountHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theLoginPageFollowsWhatWasStoredLast() {
        // With nothing stored the last login type is 1. Saving a phone account with a ticket turns
        // it to 3, and setting disableSmsCode moves the same state to 6.
        assertEquals(1, LoginFacade.getLastLoginType());
        Account phone = new Account();
        phone.setAccount("13800138000");
        phone.setTicket("t1");
        phone.setLastLoginTime(1000);
        StoreProvider.getUserSession().saveAccount(phone);
        assertEquals(3, LoginFacade.getLastLoginType());
        FlagStore.setFlag("disableSmsCode", true);
        assertEquals(6, LoginFacade.getLastLoginType());
        // Turned back off so the later expectations see the flag unset.
        FlagStore.setFlag("disableSmsCode", false);

        // The preferred account type and the last accounts also decide the type: type 3 with a
        // ticket account gives 3, and type 0 with a last ucid account gives 6.
        SdkPreference.setUserAccountType(3);
        SdkPreference.setLastLoginTicketAccount("13800138000");
        assertEquals(3, LoginFacade.getLastLoginType());
        SdkPreference.setUserAccountType(0);
        SdkPreference.setLastLoginUCAccount("100000001");
        assertEquals(6, LoginFacade.getLastLoginType());

        // loginByType returns true when it opens a page. Type 6 opens BaseAccountActivity with
        // type extra 1038 and copies the last ucid account into AccountState.sessionKey.
        assertTrue(LoginFacade.loginByType(6, false));
        assertPage(BaseAccountActivity.class, 1038);
        assertEquals("100000001", AccountState.sessionKey);
        // Type 4 with true opens DialogAccountActivity with type extra 1047 instead of the base
        // screen.
        assertTrue(LoginFacade.loginByType(4, true));
        assertPage(DialogAccountActivity.class, 1047);
        // Type 2 returns false, and the null next activity shows nothing was started.
        assertFalse(LoginFacade.loginByType(2, false));
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void preferencesStartFromTheirDefaultsAndClearingLoginStateResetsOnlyTheSession() {
        // Defaults on a fresh store: auto-login on, forced login page off, account type 0, no
        // session, and an empty last account for types 0 and 7.
        assertTrue(SdkPreference.getAutoLoginState());
        assertFalse(SdkPreference.getForceShowLogin());
        assertEquals(0, SdkPreference.getUserAccountType());
        assertFalse(SdkPreference.hasSessionId());
        assertEquals("", SdkPreference.getLastAccountByType(0));
        assertEquals("", SdkPreference.getLastAccountByType(7));

        SdkPreference.setSessionId("si1");
        SdkPreference.setUserAccountType(301);
        SdkPreference.setQqAccessToken("qq-token");
        SdkPreference.setAutoLoginState(false);
        SdkPreference.setForceShowLogin(true);
        SdkPreference.setVerifyCode("v1");
        // For type 301 the last account is read from the QQ access token.
        assertEquals("qq-token", SdkPreference.getLastAccountByType(301));
        // clearLoginState returns session, account type, auto-login and forced login to their
        // defaults, but keeps the QQ token and the verify code.
        SdkPreference.clearLoginState();
        assertFalse(SdkPreference.hasSessionId());
        assertEquals(0, SdkPreference.getUserAccountType());
        assertTrue(SdkPreference.getAutoLoginState());
        assertFalse(SdkPreference.getForceShowLogin());
        assertEquals("qq-token", SdkPreference.getQqAccessToken());
        assertEquals("v1", SdkPreference.getVerifyCode());

        // The login count follows the last ucid account: two increases give 2 and switching to u2
        // resets it to 0. It stays 0 after switching back to u1 and changing the type, so no
        // earlier count is restored.
        SdkPreference.setLastLoginUCAccount("u1");
        SdkPreference.increaseLoginCount();
        SdkPreference.increaseLoginCount();
        assertEquals(2, SdkPreference.getLoginCount());
        SdkPreference.setLastLoginUCAccount("u2");
        assertEquals(0, SdkPreference.getLoginCount());
        SdkPreference.setLastLoginUCAccount("u1");
        SdkPreference.setUserAccountType(3);
        assertEquals(0, SdkPreference.getLoginCount());
    }

    @Test
    public void theHistoryListsMergeRepeatedAccountsNewestFirst() {
        // Saving an account already stored keeps one row. 100000001 is listed once, ahead of
        // 100000002 because its newest time 3000 beats 2000, and its password stays p-one after
        // the noPwd save.
        UcidHistoryDao ucids = StoreProvider.getAccountStore();
        ucids.saveOrInsert(record("100000001", "p-one", 1000));
        ucids.saveOrInsert(record("100000002", "p-two", 2000));
        ucids.saveOrInsert(record("100000001", "noPwd", 3000));
        // Inserts each of two games twice for the same account so the cleanup has duplicates to
        // fold; the same 1 is passed to insert, cleanup and load.
        for (int game = 1; game <= 2; game++) {
            AccountGameId played = new AccountGameId();
            played.setAccount("100000001");
            played.setGameId(game);
            played.setGameName("游戏" + game);
            played.setLastLoginTime(game);
            StoreProvider.getTokenCache().insertHistory(played, 1);
            StoreProvider.getTokenCache().insertHistory(played, 1);
        }
        // the start's cleanup leaves one row of each account and game
        StoreProvider.getTokenCache().removeDuplicates(1);
        assertEquals(2, StoreProvider.getTokenCache().loadAll(1).size());
        assertEquals(List.of("100000001", "100000002"), ucidAccounts(ucids.listAll()));
        assertEquals("p-one", ucids.findAccountInfo("100000001").getPassword());

        // A brivoViaId in AccountState moves that account to the front once: listAll consumes it
        // and leaves it empty.
        AccountState.brivoViaId = "100000002";
        assertEquals(List.of("100000002", "100000001"), ucidAccounts(ucids.listAll()));
        assertEquals("", AccountState.brivoViaId);
        // An id not in the store is listed first as an extra entry, ahead of the stored ones in
        // their usual order.
        AccountState.brivoViaId = "100000009";
        assertEquals(List.of("100000009", "100000001", "100000002"), ucidAccounts(ucids.listAll()));

        // markDeleted is matched by account name alone and hides the account from listAll. Saving
        // it again at time 4000 brings it back at the front.
        UcidRecord gone = new UcidRecord();
        gone.setAccount("100000001");
        ucids.markDeleted(gone);
        assertEquals(List.of("100000002"), ucidAccounts(ucids.listAll()));
        ucids.saveOrInsert(record("100000001", "p-one", 4000));
        assertEquals(List.of("100000001", "100000002"), ucidAccounts(ucids.listAll()));

        // A repeated phone number keeps one entry, and 13800000002, with the newest time 2000,
        // comes first.
        AccountHistoryDao phones = StoreProvider.getUserSession();
        phones.saveAccount(phone("13800000001", 1000));
        phones.saveAccount(phone("13800000002", 2000));
        phones.saveAccount(phone("13800000001", 500));
        assertEquals(List.of("13800000002", "13800000001"), phoneAccounts(phones.listAllAccounts()));
        // The last ticket account is put first. A number not in the store is added at the front as
        // an extra entry.
        SdkPreference.setLastLoginTicketAccount("13800000001");
        assertEquals(List.of("13800000001", "13800000002"), phoneAccounts(phones.listAllAccounts()));
        SdkPreference.setLastLoginTicketAccount("13800000003");
        assertEquals(List.of("13800000003", "13800000002", "13800000001"), phoneAccounts(phones.listAllAccounts()));
    }

    @Test
    public void serverResultsBecomeTheCodesAndMessagesThePagesShow() throws Exception {
        // Registers an account with password secret7 on the host's server; the stored record is
        // marked remembered so the failed login can be seen to clear it.
        String ucid = host.register("secret7");
        UcidRecord remembered = record(ucid, "p", 1000);
        remembered.setRemembered(true);
        StoreProvider.getAccountStore().saveOrInsert(remembered);
        // A wrong password gives code 101 with the wrong-password message and clears the
        // remembered flag on the stored record.
        assertResult(101, "账号或密码错误，请重新输入", LoginController.login(AccountHost.passwordLogin(ucid, "wrong77")));
        assertFalse(StoreProvider.getAccountStore().findAccountInfo(ucid).isRemembered());

        // A password that is not a cipher gives 101 at both levels, but with a different message
        // for level 1 and level 2, so the level chooses the message.
        UserInfo2 stored = AccountHost.passwordLogin(ucid, "not-a-cipher");
        stored.setLevel(1);
        assertResult(101, "验证失败，请重新输入密码！", LoginController.login(stored));
        stored.setLevel(2);
        assertResult(101, "密码加密类型有误", LoginController.login(stored));

        // A ticket login by phone number with avatar type 3: an unknown access token gives 139,
        // and an empty token with a session key gives 137.
        UserInfo2 ticket = new UserInfo2();
        ticket.setUserName("13800138000");
        ticket.setAvatarType(3);
        ticket.setAccessToken("no-such-ticket");
        assertEquals(139, LoginController.login(ticket).getCode());
        ticket.setAccessToken("");
        ticket.setSessionKey("000000");
        assertEquals(137, LoginController.login(ticket).getCode());
        // A phone number of too few digits is refused with code 10 and its message. changePassword
        // with these arguments returns 11.
        assertResult(10, "手机号码不正确", LoginController.sendSmsCode("1380013", null));
        assertEquals(11, LoginController.changePassword(1, "secret7", "better9").getCode());

        // a key the server did not send: refused (133), sent once more, then no response
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The public key of a fresh pair, Base64 encoded, is set and init runs after it, so the
        // next login is encrypted with that key and ends in -5.
        generator.initialize(1024);
        CryptoUtils.setKey(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
        CryptoUtils.init();
        assertResult(-5, "网络没有响应，请稍后再试", LoginController.login(AccountHost.passwordLogin(ucid, "secret7")));

        // With the server stopped, the same login gives -3 and the network-error message instead
        // of -5.
        host.server.stop();
        assertResult(-3, "网络错误，请稍后再试", LoginController.login(AccountHost.passwordLogin(ucid, "secret7")));
    }

    /**
     * Reads the next activity the app started and checks its class and its int type extra, which
     * reads 0 when absent. It throws if nothing was started.
     */
    private void assertPage(Class<?> window, int type) {
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(window.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", 0));
    }

    private static void assertResult(int code, String message, ApiResult result) {
        assertEquals(code, result.getCode());
        assertEquals(message, result.getMessage());
    }

    /**
     * Builds a ucid history record with account, password and login time; the remembered flag is
     * left as constructed.
     */
    private static UcidRecord record(String account, String password, long time) {
        UcidRecord record = new UcidRecord();
        record.setAccount(account);
        record.setPassword(password);
        record.setLastLoginTime(time);
        return record;
    }

    /**
     * Builds a phone account whose ticket is "t-" plus the number, so each number carries its own
     * ticket.
     */
    private static Account phone(String account, long time) {
        Account phone = new Account();
        phone.setAccount(account);
        phone.setTicket("t-" + account);
        phone.setLastLoginTime(time);
        return phone;
    }

    /**
     * Maps the raw list from listAll to account names in list order; the cast fails if the list
     * holds another type.
     */
    private static List<String> ucidAccounts(ArrayList records) {
        List<String> names = new ArrayList<String>();
        for (Object record : records) {
            names.add(((UcidRecord) record).getAccount());
        }
        return names;
    }

    /**
     * Same mapping for the phone list, read through Account.
     */
    private static List<String> phoneAccounts(ArrayList records) {
        List<String> names = new ArrayList<String>();
        for (Object record : records) {
            names.add(((Account) record).getAccount());
        }
        return names;
    }
}
