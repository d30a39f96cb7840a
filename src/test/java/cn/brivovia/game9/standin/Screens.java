package cn.brivovia.game9.standin;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.brivovia.game9.app.BrivoViaClientApplication;
import cn.brivovia.game9.model.pojo.AnimationsToastInfo;
import cn.brivovia.game9.module.message.EventType;
import cn.brivovia.game9.module.message.Message2;
import cn.brivovia.game9.module.message.MessageListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for screen tests: opens the activities the app starts, and keeps the animated
 * toasts the app posts (MainActivity shows them; here they are only kept).
 */
public final class Screens implements MessageListener {
    public final List<String> toasts = new ArrayList<String>();
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    public Screens(BrivoViaClientApplication app) {
        app.getEventCenter().addListener(EventType.SHOW_ANIMATIONS_TOAST, this);
    }

    @Override
    public void onMessage(Message2 message) {
        toasts.add(((AnimationsToastInfo) message.payload).title);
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
