/*
 * Walks sign-in flows through AccountHost, which starts the app against a sign-in server, waits
 * for account pages by number, types into and clicks their views and waits for toasts. The
 * AccountComponent singleton carries the state the tests check after each flow: isLogined, getUcid
 * and getSid. host.register creates accounts beforehand so that login flows have someone to sign
 * in. Page 1033 is where each successful login lands here, and tearDown stops the host after every
 * test.
 */
package cn.brivovia.game9.biz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.biz.account.common.BridgeHandler;
import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.login2.LoginRequest;
import cn.brivovia.game9.biz.home.ActivityLauncher;
import cn.brivovia.game9.model.parcel.usercenter.UserCenterInfo;
import cn.brivovia.game9.standin.AccountHost;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account jobs as a user does them: from the app's start through the pages AccountComponent
 * and LoginFacade open, against the stand-in sign-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AccountHost host;

    @Before
    public void setUp() throws Exception {
        host = new AccountHost();
        host.startApp();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void registerThenLogInFromTheSuccessPage() throws Exception {
        // Starting from the app's login task opens page 1036, whose hideBtn leads on to
        // registration on page 1039.
        host.app.getLoginTask().login();
        host.awaitPage(1036);
        host.click(R.id.hideBtn);
        host.awaitPage(1039);
        host.type(R.id.account_ucidregister_password_edittext, "secret7");
        host.click(R.id.account_ucidregister_register_button);

        host.awaitPage(1040);
        // The ucid is read from the success page so it can be compared with the signed-in account
        // afterwards.
        String ucid = ((TextView) host.view(R.id.account_ucidregistersucc_account_edittext)).getText().toString();
        assertEquals("secret7", ((TextView) host.view(R.id.account_ucidregistersucc_password_edittext)).getText().toString());
        host.click(R.id.account_ucidregistersucc_login_button);

        host.awaitPage(1033);
        AccountComponent accounts = AccountComponent.getInstance();
        assertTrue(accounts.isLogined());
        assertEquals(ucid, String.valueOf(accounts.getUcid()));
    }

    @Test
    public void logInWithPasswordThenFromHistoryAndAutomaticallyAtStart() throws Exception {
        String first = host.register("secret7");
        String second = host.register("other88");
        AccountComponent accounts = AccountComponent.getInstance();
        accounts.login();
        host.awaitPage(1036);
        host.click(R.id.account_smarticonlogin_linearlayout);
        host.awaitPage(1038);
        host.type(R.id.account_ucidlogin_account_edittext, first);
        host.click(R.id.account_ucidlogin_login_button);
        // The toast is read at once rather than awaited, so the empty-password check has already
        // shown it by the time the click returns.
        assertTrue(AccountHost.toast().contains("请输入密码"));
        host.type(R.id.account_ucidlogin_passowrd_edittext, "wrong77");
        host.click(R.id.account_ucidlogin_login_button);
        host.awaitToast("密码错误，请重新输入");
        // A wrong password leaves nobody signed in.
        assertFalse(accounts.isLogined());
        host.type(R.id.account_ucidlogin_passowrd_edittext, "secret7");
        host.click(R.id.account_ucidlogin_login_button);
        host.awaitPage(1033);
        assertEquals(first, String.valueOf(accounts.getUcid()));

        // next time a web page asks for the second account's login (the dialog page, answered
        // through the bridge callback), and then the dropdown offers both
        LoginRequest request = new LoginRequest(2);
        request.setPassword("");
        request.setSmsCode("uc");
        JSONObject[] answer = new JSONObject[1];
        // The handler keeps data only on success, so a failed login leaves answer null and the
        // ucid check below fails.
        accounts.pullLogin(new BridgeHandler(request) {
            @Override
            public void onResponse(boolean success, String message, JSONObject data) {
                answer[0] = success ? data : null;
            }
        });
        host.awaitPage(1046);
        host.type(R.id.account_ucidlogin_account_edittext, second);
        host.type(R.id.account_ucidlogin_passowrd_edittext, "other88");
        host.click(R.id.account_ucidlogin_login_button);
        // This login is answered through the callback and the page closes, without landing on
        // 1033.
        host.awaitClosed();
        assertEquals(second, answer[0].optString("ucid"));
        accounts.login();
        // With accounts already signed in here, login now opens the password page 1038 directly.
        host.awaitPage(1038);
        host.click(R.id.account_ucidlogin_login_history_imageView);
        ListView history = (ListView) host.view(R.id.account_ucidlogin_history_listview);
        assertEquals(2, history.getAdapter().getCount());
        // The row is built through the adapter so its layout can be clicked directly; position 1
        // holds the first account.
        View row = history.getAdapter().getView(1, null, history);
        assertEquals(first, ((TextView) row.findViewById(R.id.account_login_histroy_account)).getText().toString());
        row.findViewById(R.id.account_login_history_content_layout).performClick();
        // Idling lets the click fill the login fields before the login button is pressed.
        host.idle();
        host.click(R.id.account_ucidlogin_login_button);
        host.awaitPage(1033);
        assertEquals(first, String.valueOf(accounts.getUcid()));

        // After the restart the last account, the first one, is signed in automatically.
        host.restart();
        host.await("auto login", () -> accounts.isLogined());
        assertEquals(first, String.valueOf(accounts.getUcid()));
    }

    @Test
    public void logInBySmsCodeThenByTheStoredTicket() throws Exception {
        String phone = "13800138000";
        AccountComponent accounts = AccountComponent.getInstance();
        accounts.login();
        host.awaitPage(1036);
        host.type(R.id.account_smscodesend_phonenum_edittext, phone);
        host.click(R.id.account_smscode_submit_button);
        Fragment page = host.awaitPage(1035);
        assertEquals("正在向 138****8000 发送验证码",
                ((TextView) host.view(R.id.account_smscodelogin_sendsmscodehint_textview)).getText().toString());
        Button resend = (Button) host.view(R.id.account_smscodelogin_sendsmscode_button);
        // The resend button shows the seconds left; the pattern matches 50 to 59, proving the
        // countdown started and is running.
        host.await("the countdown", () -> resend.getText().toString().matches("重新发送\\(5\\d\\)"));
        assertFalse(resend.isEnabled());
        Field left = page.getClass().getDeclaredField("countdown");
        left.setAccessible(true);
        // Setting the private countdown field to 1 by reflection ends the wait in a second instead
        // of the full countdown.
        left.set(page, 1);
        host.await("the end of the countdown", () -> resend.isEnabled());
        assertEquals("重新发送", resend.getText().toString());

        host.type(R.id.account_smscodelogin_smscode_edittext, host.server.smsCodeFor(phone));
        host.click(R.id.account_smscodelogin_login_button);
        host.awaitPage(1033);
        assertTrue(accounts.isLogined());
        String smsSid = accounts.getSid();

        accounts.login();
        // The next login opens page 1037 with the stored phone number, and a ticket login there
        // gives a new sid.
        host.awaitPage(1037);
        assertEquals(phone, ((TextView) host.view(R.id.account_ticketlogin_phonenum_edittext)).getText().toString());
        host.click(R.id.account_ticketlogin_login_button);
        host.awaitPage(1033);
        assertTrue(accounts.isLogined());
        assertFalse(smsSid.equals(accounts.getSid()));
    }

    @Test
    public void theAccountPageShowsTheUserCentreAndChangesPasswordAndNicknameAndLogsOut() throws Exception {
        String ucid = host.register("secret7");
        host.logIn(ucid, "secret7");
        AccountManager manager = host.app.getAccountManager();
        ActivityLauncher.launchBaseAccount(host.app, 1033);
        host.awaitPage(1033);
        TextView nickname = (TextView) host.view(R.id.tv_nickname);
        // The user centre loads asynchronously, so the nickname is polled for before the other
        // fields are read.
        host.await("the user centre", () -> "玩家10001".equals(nickname.getText().toString()));
        assertEquals(ucid, ((TextView) host.view(R.id.tv_ucid)).getText().toString());
        assertEquals("Lv2", ((TextView) host.view(R.id.tv_lv)).getText().toString());
        UserCenterInfo info = manager.getUserCenterInfo();
        assertFalse(info.userCheckInfo.checkIn);
        assertEquals(10, info.userCoinInfo.coin);

        host.click(R.id.btn_modify_password);
        host.awaitPage(1034);
        host.type(R.id.account_ucidchangepassword_currentpassword_edittext, "secret7");
        host.type(R.id.account_ucidchangepassword_newpassword_edittext, "better9");
        host.type(R.id.account_ucidchangepassword_confirmpassword_edittext, "better9");
        host.click(R.id.account_ucidchangepassword_submit_button);
        host.awaitToast("修改密码成功");
        // The change is checked straight through LoginController: the old password now fails with
        // code 101 and the new one succeeds.
        assertEquals(101, LoginController.login(AccountHost.passwordLogin(ucid, "secret7")).getCode());
        assertTrue(LoginController.login(AccountHost.passwordLogin(ucid, "better9")).isSuccess());

        // Back on the account page after the toast; the nickname button has to exist before it can
        // be clicked.
        host.awaitView(R.id.btn_nickname);
        host.click(R.id.btn_nickname);
        host.awaitPage(1063);
        host.type(R.id.et_nickname, "新的昵称");
        host.click(R.id.hideBtn);
        host.awaitView(R.id.btn_logout);
        // The account page picks up the new nickname asynchronously.
        host.await("the new nickname", () -> "新的昵称".equals(nickname.getText().toString()));

        host.click(R.id.btn_logout);
        // Logging out asks for confirmation; messageBoxBtn1 confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn1).performClick();
        host.await("the logout", () -> !AccountComponent.getInstance().isLogined());
        // After logout the account manager reports ucid 0.
        assertEquals(0, manager.getUcid());
    }
}
