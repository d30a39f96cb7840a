/*
 * A single test drives the app from launcher to main screen and lets no real process run anything
 * on its own. Binding is wired by hand, requests and the main looper are pumped in rounds until
 * the guide starts its next activity, and that intent builds MainActivity. MainActivity gets a
 * fixed number of further rounds before its window is measured, drawn and scanned for texts.
 * ApiServer is started first and stopped in finally, so every step in between can reach it.
 */
package cn.brivovia.game9;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.UserGuideActivity;
import cn.brivovia.game9.module.ipc.BackProcMessenger;
import cn.brivovia.game9.standin.ApiServer;
import cn.brivovia.game9.standin.MainHost;
import cn.brivovia.game9.standin.Requests;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartTest): Robolectric does the host's part. It starts
 * the stand-in API server, binds the back process's service when the app asks, runs the request
 * service for the requests the app starts, launches the launcher, enters the main screen from the
 * guide, prints the main screen's visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent(app, BackProcMessenger.class);
            BackProcMessenger back = Robolectric.buildService(BackProcMessenger.class, bind).create().get();
            // Robolectric makes no real bind, so the binder from onBind of the service just
            // created is registered for this intent; a later bind by the app with an equal intent
            // receives that binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, BackProcMessenger.class), back.onBind(bind));

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, UserGuideActivity.class);
            UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, launch).setup().get();
            Intent next = null;
            // At most 600 rounds, each idling 100 ms of virtual looper time and sleeping 50 ms of
            // real time, so about 30 s of real time. The loop ends as soon as the guide has
            // started an activity.
            for (int i = 0; i < 600 && next == null; i++) {
                // Runs the requests the app has started since the last round, so their results are
                // posted before the looper is idled next.
                Requests.runPending();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep gives work on other threads time to finish, which advancing
                // virtual looper time does not do.
                Thread.sleep(50);
                // The enter button is clicked only once it exists and is shown; until then a round
                // just keeps pumping.
                View enter = guide.findViewById(R.id.btn_enter_home);
                if (enter != null && enter.isShown()) {
                    enter.performClick();
                }
                // getNextStartedActivity consumes the recorded start, so its intent is kept here
                // to build MainActivity.
                next = shadowOf(guide).getNextStartedActivity();
            }
            // Building MainActivity from the guide's own intent gives it the same extras the guide
            // sent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // A fixed 40 rounds, about 2 s of real time, let the main screen's first requests
            // finish; unlike the guide loop it has no exit condition.
            for (int i = 0; i < 40; i++) {
                Requests.runPending();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }

            View root = main.getWindow().getDecorView();
            // Measuring and laying out by hand at 720×1280 gives the decor view that size, since
            // it is not attached to a display; draw then has a laid-out tree to render.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            // With the class's NATIVE graphics mode, drawing into this ARGB_8888 bitmap produces
            // real pixels.
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target folder must already
            // exist there or the stream below throws.
            File png = new File("target/start.png");
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            List<String> texts = MainHost.texts(root);
            System.out.println("Main screen: " + texts);
            System.out.println("Picture: " + png.getAbsolutePath());
            // The only assertion is that the laid-out main screen shows at least one text.
            assertFalse(texts.isEmpty());
        } finally {
            // Stopping in finally frees the server even when a step above throws.
            ApiServer.stop();
        }
    }
}
