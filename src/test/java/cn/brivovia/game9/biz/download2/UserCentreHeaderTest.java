package cn.brivovia.game9.biz.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import cn.brivovia.game9.R;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.biz.download.impl.InterestedGameManager;
import cn.brivovia.game9.model.pojo.InterestedGame;
import cn.brivovia.game9.standin.AccountHost;
import cn.brivovia.game9.standin.MainHost;

import java.util.Arrays;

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
 * login tip once logged out, and the follow entry that asks for a login first.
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
        View header = main.get().findViewById(R.id.user_detail_info);
        while (!(header.getParent() instanceof AbsListView)) {
            header = (View) header.getParent();
        }
        return header;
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

    @Test
    public void signingInFromTheFollowEntryOpensTheFollowList() throws Exception {
        // two games followed on their pages before
        for (int id : new int[] { 1004, 1002 }) {
            InterestedGame game = new InterestedGame();
            game.gameId = id;
            InterestedGameManager.getInstance().followGame(game, true, null);
        }
        accounts.await("the follows", () -> InterestedGameManager.getInstance().getInterestedGames("0").size() == 2);
        openHeader().findViewById(R.id.user_info_follow).performClick();
        String phone = "13800138000";
        accounts.awaitPage(1044);
        accounts.type(R.id.account_smscodesend_phonenum_edittext, phone);
        accounts.click(R.id.account_smscode_submit_button);
        accounts.awaitPage(1043);
        accounts.type(R.id.account_smscodelogin_smscode_edittext, accounts.server.smsCodeFor(phone));
        accounts.click(R.id.account_smscodelogin_login_button);
        // the login box closes itself; the follow list opens as it goes
        accounts.awaitClosed();
        Intent list = shadowOf(accounts.app).getNextStartedActivity();
        assertEquals(1028, list.getIntExtra("type", 0));
        View page = MainHost.topPage(Robolectric.buildActivity(SubActivity.class, list).setup().get()).getView();
        accounts.await("the followed games", () -> MainHost.texts(page).containsAll(Arrays.asList("极速车神", "剑影江湖")));
    }
}
