package cn.brivovia.game9.biz.download2;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.standin.AccountHost;
import cn.brivovia.game9.standin.MainHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user-centre header on the main screen's my-games tab: the user's name while logged in, the
 * login tip once logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreHeaderTest {
    private AccountHost accounts;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        accounts = new AccountHost();
        accounts.startApp();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        accounts.stop();
    }

    /** The main screen as the guide starts it, on its my-games tab; returns the header there. */
    private View openHeader() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(accounts.app, MainActivity.class)).setup();
        main.get().findViewById(R.id.rbBottomUserCenter).performClick();
        accounts.idle();
        return (View) main.get().findViewById(R.id.user_detail_info).getParent();
    }

    @Test
    public void afterALogoutTheHeaderShowsTheLoginTipAndNoNameTillTheNextLogin() throws Exception {
        String first = accounts.register("secret7");
        String second = accounts.register("other88");
        accounts.logIn(first, "secret7");
        View header = openHeader();
        accounts.await("the user's name", () -> MainHost.texts(header).contains("玩家10001"));

        header.findViewById(R.id.user_info).performClick();
        accounts.nextPage();
        accounts.click(R.id.btn_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn1).performClick();
        View tip = header.findViewById(R.id.user_info_tips);
        accounts.await("the login tip", () -> tip.getVisibility() == View.VISIBLE);
        assertFalse(MainHost.texts(header).contains("玩家10001"));

        // the stand-in's user centre gives every user this name
        accounts.logIn(second, "other88");
        accounts.await("the next user's name", () -> MainHost.texts(header).contains("玩家10001"));
    }
}
