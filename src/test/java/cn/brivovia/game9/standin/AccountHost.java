/*
 * Drives the client's account flows in tests. The constructor and restart clear static state of
 * the account classes through reflection, the constructor also empties the database caches and
 * starts AccountServer, and startApp binds the BackProcMessenger service and waits for
 * initialization. The page helpers build the account activity from each started intent and look up
 * its fragments and views. The window field holds the one live activity controller; nextPage,
 * awaitPage, restart, awaitClosed and stop read or replace it, so page and view helpers only work
 * after nextPage or awaitPage opened a window.
 */
package cn.brivovia.game9.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.TextView;

import cn.brivovia.game9.activity.BaseAccountActivity;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.account.AccountComponent;
import cn.brivovia.game9.biz.account.common.AccountStatus;
import cn.brivovia.game9.biz.account.config.ctrl.InitCtrl;
import cn.brivovia.game9.biz.account.config.ctrl.LoginController;
import cn.brivovia.game9.biz.account.config.ctrl.RegisterCtrl;
import cn.brivovia.game9.biz.account.login.api.request.RegisterRequest;
import cn.brivovia.game9.biz.account.config.ctrl.SystemConfigCtrl;
import cn.brivovia.game9.biz.account.database.DatabaseHelper;
import cn.brivovia.game9.biz.account.database.DatabaseOpener;
import cn.brivovia.game9.biz.account.database.StoreProvider;
import cn.brivovia.game9.biz.account.login.LoginFacade;
import cn.brivovia.game9.biz.account.login.pref.SdkPreference;
import cn.brivovia.game9.biz.account.login.validation.crypto.CryptoUtils;
import cn.brivovia.game9.biz.account.login2.FlagStore;
import cn.brivovia.game9.biz.account.request.AccountState;
import cn.brivovia.game9.biz.account.request.UserInfo2;
import cn.brivovia.game9.module.ipc.BackProcMessenger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the account tests (biz/account): a fresh process (the account statics a previous test's
 * application left behind are dropped), the stand-in sign-in server, and the account window that
 * ActivityLauncher starts, given each later page the way a singleTop activity gets it (a window of
 * the other kind is stopped and stays behind).
 */
public final class AccountHost {
    /**
     * Taken once at construction and reused by every helper, also after restart.
     */
    public final BrivoViaClientApplication app = BrivoViaClientApplication.getInstance();
    public final AccountServer server = new AccountServer();
    /**
     * Controller of the account activity now shown; null before the first nextPage and after
     * awaitClosed or restart.
     */
    private ActivityController<? extends BaseAccountActivity> window;

    public AccountHost() throws Exception {
        // StoreProvider and SdkPreference statics are cleared only here and not in newProcess, so
        // restart keeps whatever the app stored in them; the database caches are emptied before
        // the server starts.
        Requests.reset();
        resetStatics(StoreProvider.class);
        resetStatics(SdkPreference.class);
        newProcess();
        // Emptying these sets and caches keeps entries left by an earlier test from being reused.
        clearCollection(DatabaseHelper.class, "preparedPaths");
        clearCollection(DatabaseOpener.class, "readOnlyCache");
        clearCollection(DatabaseOpener.class, "readWriteCache");
        server.start();
    }

    /**
     * The app started again with what it stored: the account statics and the in-memory sid are
     * gone, and the start runs AccountComponent.initAndAutoLogin (CacheFlushTask) again.
     */
    public void restart() throws Exception {
        // The open window is torn down first so it does not outlive the statics that newProcess
        // resets.
        if (window != null) {
            window.pause().stop().destroy();
            window = null;
        }
        newProcess();
        app.getAccountManager().setSid("");
        app.getLoginTask().initAndAutoLogin();
    }

    /**
     * Resets the in-memory statics. LoginFacade keeps its two callbacks, SystemConfigCtrl its
     * waitLock and AccountState its userCache. Everything else is set to defaults, which nulls
     * AccountState.appContext and makes autoLoginEnabled false, so both are set again right after.
     */
    private void newProcess() throws Exception {
        resetStatics(LoginFacade.class, "ucCallback", "mobileCallback");
        resetStatics(LoginController.class);
        resetStatics(InitCtrl.class);
        resetStatics(SystemConfigCtrl.class, "waitLock");
        resetStatics(CryptoUtils.class);
        resetStatics(AccountState.class, "userCache");
        AccountState.appContext = app;
        setStatic(LoginFacade.class, "autoLoginEnabled", true);
        clearCollection(FlagStore.class, "flags");
    }

    /**
     * Stops both servers and destroys any open window; the window field itself is left as it was.
     */
    public void stop() {
        server.stop();
        ApiServer.stop();
        if (window != null) {
            window.pause().stop().destroy();
        }
    }

    /**
     * The app's start on a device with free space: the back process's service is bound when the
     * app asks, and its connection runs AccountComponent.initAndAutoLogin (CacheFlushTask).
     */
    public void startApp() throws Exception {
        // Registers 100000 blocks with 50000 free and 50000 available for both internal and
        // external storage, so free-space checks during the start see room.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ApiServer.start();
        // Mapping the bind intent to the created service's binder is what lets the app's
        // bindService reach BackProcMessenger under Robolectric.
        Intent bind = new Intent(app, BackProcMessenger.class);
        BackProcMessenger back = Robolectric.buildService(BackProcMessenger.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BackProcMessenger.class), back.onBind(bind));
        // The start counts as done only when the app reports it is initialized and SdkPreference
        // holds a session id.
        await("the app's start", () -> app.isInitialized() && SdkPreference.hasSessionId());
    }

    /** An account registered on the stand-in the way the register page does it; its ucid. */
    public String register(String password) {
        RegisterRequest request = new RegisterRequest();
        request.setPassword(password);
        // The ucid is read with optString, so a reply without it does not throw here.
        return RegisterCtrl.register(1, request).getData().optString("ucid");
    }

    /** A password login as the login page's task runs it, reported LOGINED as its callback does. */
    public void logIn(String name, String password) {
        // LOGINED is sent only after the assert, so a failed login never reports a logged-in
        // state.
        assertTrue(LoginController.login(passwordLogin(name, password)).isSuccess());
        AccountComponent.getInstance().onStateChanged(AccountStatus.LOGINED);
    }

    /** The UserInfo2 the login page builds for a typed password. */
    public static UserInfo2 passwordLogin(String name, String password) {
        UserInfo2 user = new UserInfo2();
        user.setUserName(name);
        user.setAvatarType(0);
        user.setNickname(password);
        user.setMale(true);
        user.setVip(true);
        user.setLevel(0);
        return user;
    }

    /** Opens the next started account window, or hands its intent to the open one (singleTop). */
    public Fragment nextPage() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no account window was started", intent);
        // Reuse needs a window that is not finishing and has the same component; otherwise a new
        // activity of the intent's class replaces it.
        if (window != null && !window.get().isFinishing()
                && intent.getComponent().equals(window.getIntent().getComponent())) {
            window.newIntent(intent);
        } else {
            if (window != null) {
                // The old window is paused and stopped but not destroyed, so it stays behind as a
                // covered activity would.
                window.pause().stop();
            }
            Class<? extends BaseAccountActivity> type = (Class<? extends BaseAccountActivity>)
                    Class.forName(intent.getComponent().getClassName());
            window = Robolectric.buildActivity(type, intent).setup();
        }
        // Draining the main looper before the lookup lets fragment transactions posted during
        // onCreate or onNewIntent run; the page type is the intent's type extra, 0 when absent.
        idle();
        return page(intent.getIntExtra("type", 0));
    }

    /** Waits until the account window finishes, then destroys it as the system does. */
    public void awaitClosed() throws InterruptedException {
        // Destroy is called here because the controller does not move a finishing activity through
        // its lifecycle on its own.
        await("the account window to close", () -> window.get().isFinishing());
        window.pause().stop().destroy();
        window = null;
    }

    public Fragment page(int type) {
        // Pages are found by fragment tag, which is the decimal text of the type number.
        Fragment page = window.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(type));
        assertNotNull("page " + type + " is not shown", page);
        return page;
    }

    public View view(int id) {
        View view = window.get().findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** Waits until a page holding the view is shown again (a page going back). */
    public void awaitView(int id) throws InterruptedException {
        // isShown is required too, so a view that still exists inside a hidden page does not
        // count.
        await("view " + id, () -> window.get().findViewById(id) != null && window.get().findViewById(id).isShown());
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public void click(int id) {
        view(id).performClick();
        // Idling after the click runs whatever the click handler posted to the main thread.
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void await(String what, BooleanSupplier done) throws InterruptedException {
        Requests.await(what, done);
    }

    public void awaitToast(String text) throws InterruptedException {
        // Matches a substring of the joined texts, so any text view in the toast that contains the
        // text is enough.
        await("toast " + text, () -> toast().contains(text));
    }

    /** The texts of the latest toast's view (the app's toasts carry their own layout). */
    public static String toast() {
        // Each TextView's text is followed by '|', so a toast showing 'A' and then 'B' yields
        // 'A|B|'; without a toast nothing is appended.
        Toast toast = ShadowToast.getLatestToast();
        StringBuilder texts = new StringBuilder();
        if (toast != null) {
            collect(toast.getView(), texts);
        }
        return texts.toString();
    }

    /**
     * Walks the tree depth first; a TextView's text is taken as a whole, other groups are searched
     * child by child, and all other views add nothing.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public Fragment awaitPage(int type) throws Exception {
        // Peeks so the intent stays queued for nextPage to take, and requires its type extra to
        // equal the requested page.
        await("page " + type, () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(type, shadowOf(app).peekNextStartedActivity().getIntExtra("type", 0));
        return nextPage();
    }

    /** Sets the class's static fields back to their initial values, except the kept ones. */
    private static void resetStatics(Class<?> type, String... kept) throws Exception {
        // Only non-final statics change: booleans become false, int and long 0, String fields
        // empty and every other type null. Kept names that match no field are simply ignored.
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Arrays.asList(kept).contains(field.getName())) {
                field.setAccessible(true);
                Class<?> kind = field.getType();
                field.set(null, kind == boolean.class ? Boolean.FALSE : kind == int.class ? Integer.valueOf(0)
                        : kind == long.class ? Long.valueOf(0) : kind == String.class ? "" : null);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A Map is cleared; anything else is cast to Collection, so the field must hold one of the two
     * and not be null.
     */
    private static void clearCollection(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        if (value instanceof Map) {
            ((Map) value).clear();
        } else {
            ((Collection) value).clear();
        }
    }
}
