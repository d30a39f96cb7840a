package cn.brivovia.game9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import cn.brivovia.game9.activity.DialogAccountActivity;
import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.activity.UserGuideActivity;
import cn.brivovia.game9.standin.MainHost;
import cn.brivovia.game9.standin.Requests;
import cn.brivovia.game9.standin.StartHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touches on the window at each control's
 * centre: guide, the four tabs, the sign-in dialog, the more menu and settings, a discovery entry
 * and the category panel. On each screen every control the code listens on is more than 0 px and,
 * outside scrolled content, on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    private MainHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void everyScreenWithinThreeTouchesOfTheStartIsUsable() throws Exception {
        host = new MainHost();
        UserGuideActivity guide = StartHost.launch();
        host.await("the enter button", () -> guide.findViewById(R.id.btn_enter_home) != null
                && guide.findViewById(R.id.btn_enter_home).isShown());
        checkControls(guide.getWindow().getDecorView());
        touch(guide.findViewById(R.id.btn_enter_home));
        Intent next = StartHost.awaitMain(guide, false);
        host.main = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = host.main.get();
        settle();
        checkControls(main.getWindow().getDecorView());

        touch(main.findViewById(R.id.rbBottomCategories));
        assertTrue(((RadioButton) main.findViewById(R.id.rbBottomCategories)).isChecked());
        checkControls(main.getWindow().getDecorView());
        touch(main.findViewById(R.id.category_rank_relative_button_category));
        assertEquals(View.VISIBLE, main.findViewById(R.id.category_rank_relative_black_category).getVisibility());
        touch(main.findViewById(R.id.category_rank_relative_black_category));

        touch(main.findViewById(R.id.rbBottomUserCenter));
        checkControls(main.getWindow().getDecorView());
        touch(main.findViewById(R.id.user_info));
        open(DialogAccountActivity.class);

        touch(main.findViewById(R.id.btnMore));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the more menu did not open", menu != null && menu.isShowing());
        View menuRoot = menu.getContentView().getRootView();
        checkControls(menuRoot);
        touch(lastControl(menuRoot));
        open(SubActivity.class);

        touch(main.findViewById(R.id.rbBottomDiscovery));
        checkControls(main.getWindow().getDecorView());
        ListView entries = MainHost.find(main.findViewById(R.id.categoryList), ListView.class);
        touch(entries.getChildAt(entries.getHeaderViewsCount()));
        open(SubActivity.class);
    }

    /** Opens the window the last touch started and checks its controls. */
    private void open(Class<? extends Activity> type) throws Exception {
        Intent intent = host.nextStarted();
        assertNotNull("the touch started no window", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> window = Robolectric.buildActivity(type, intent).setup();
        settle();
        checkControls(window.get().getWindow().getDecorView());
        window.pause().stop().destroy();
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Requests.runPending();
            host.idle();
            Thread.sleep(20);
        }
    }

    /** A finger's tap at the control's centre, sent to its window as the screen would. */
    private void touch(View control) throws InterruptedException {
        assertNotNull(control);
        View root = control.getRootView();
        assertReachable(control, root);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        View target = hit(root, (int) x, (int) y);
        assertTrue(name(control) + " is covered by " + (target == null ? "nothing that takes touches" : name(target)),
                isWithin(target, control) || target == control.getParent() && target instanceof AbsListView);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        assertTrue(name(control) + " is not reached by a touch", root.dispatchTouchEvent(down));
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    private static void assertReachable(View control, View root) {
        assertTrue(name(control) + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        if (scrolled(control)) {
            return;
        }
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name(control) + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= root.getWidth() && at[1] + control.getHeight() <= root.getHeight());
    }

    /** Every shown control that code listens on, and every shown text, is reachable. */
    private static void checkControls(View view) {
        check(view, view.getRootView());
    }

    private static void check(View view, View root) {
        if (view.getVisibility() != View.VISIBLE || view instanceof WebView) {
            return;
        }
        boolean text = view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0;
        if (view.hasOnClickListeners() || text) {
            assertReachable(view, root);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                check(group.getChildAt(i), root);
            }
        }
    }

    private static View lastControl(View view) {
        View found = null;
        if (view.hasOnClickListeners()) {
            found = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View inner = lastControl(group.getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /** The view a touch at (x, y) of the window goes to: the deepest clickable one, the topmost first. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View inner = hit(group.getChildAt(i), x, y);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    private static boolean isWithin(View view, View control) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (at == control) {
                return true;
            }
        }
        return false;
    }

    private static boolean scrolled(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView || parent instanceof AbsListView || parent instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
    }
}
