package cn.brivovia.game9.standin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.brivovia.game9.activity.MainActivity;
import cn.brivovia.game9.activity.SubActivity;
import cn.brivovia.game9.api.bridge.PageHost;
import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.biz.comment.dialog.CommentDialog;
import cn.brivovia.game9.biz.share2.ShareParameter;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for screen tests: opens the activities the app starts, and keeps the animated
 * toasts the app posts (MainActivity shows them; here they are only kept).
 */
public final class Screens implements MessageListener {
    public final List<String> toasts = new CopyOnWriteArrayList<String>();
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /**
     * A fresh process for a screen test: PageHost's reset plus the static activity and share state
     * an earlier test of the class left behind.
     */
    public static void reset() throws Exception {
        PageHost.reset();
        Requests.clear(SubActivity.class, "instance");
        Requests.clear(MainActivity.class, "instance");
        Requests.clear(ShareParameter.class, "config");
        ((Map) ReflectionHelpers.getStaticField(CommentDialog.class, "commentDrafts")).clear();
    }

    public Screens(BrivoViaClientApplication app) {
        app.getEventCenter().addListener(EventType.SHOW_ANIMATIONS_TOAST, this);
    }

    @Override
    public void onMessage(Message2 message) {
        toasts.add(((AnimationsToastInfo) message.payload).title);
    }

    /** Serves requests and runs the main looper until the app has posted the toast. */
    public void awaitToast(String text) throws InterruptedException {
        Requests.await("toast " + text, () -> toasts.contains(text));
    }

    /** Builds and shows the activity the next started intent names. */
    public <T extends Activity> T openStarted() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return open(intent);
    }

    public <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    public void closeAll() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
