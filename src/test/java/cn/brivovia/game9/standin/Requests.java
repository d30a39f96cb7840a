/*
 * Static helpers shared by the test hosts. reset nulls static singletons by reflection and empties
 * the DAO map and the launch-listener list. runPending drains the application's started-service
 * queue, running BrivoViaRequestService in this process for each request intent and keeping every
 * other start in started, which takeStarted searches by class. await loops runPending and the main
 * looper until a condition holds. started is static, so reset must run between tests.
 */
package cn.brivovia.game9.standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.brivovia.game9.lib.datadroid.service.RequestService;
import cn.brivovia.game9.lib.thread.ThreadPools;
import cn.brivovia.game9.model.db.ServiceLocator;
import cn.brivovia.game9.model.storage.DatabaseHelperProvider;
import cn.brivovia.game9.module.ipc.IpcBridge;
import cn.brivovia.game9.net.request.BrivoViaRequestManager;
import cn.brivovia.game9.net.service.BrivoViaRequestService;
import cn.brivovia.game9.system.service.PushHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side of the stand-in: runs the request service for every request the app sends (the host's
 * part), keeps the other started services for the test, and drops the process singletons a
 * previous test's application left behind.
 */
public final class Requests {

    /**
     * Non-request service starts seen by runPending, oldest first, until takeStarted removes them
     * or reset clears them.
     */
    private static final List<Intent> started = new ArrayList<Intent>();

    private Requests() {
    }

    /**
     * Forgets the request manager, its cache, the database helper, the DAOs, the back-process
     * proxy, the app-launch listeners and the worker pool (whose threads may be parked on an
     * earlier application's back-process bind) of earlier tests.
     */
    public static void reset() throws Exception {
        // Only the static reference is dropped; the old pool's threads are not shut down here.
        clear(ThreadPools.class, "fixedPool");
        clear(BrivoViaRequestManager.class, "instance");
        clear(BrivoViaRequestManager.class, "cache");
        clear(DatabaseHelperProvider.class, "instance");
        clear(IpcBridge.class, "backProcProxy");
        Field daos = ServiceLocator.class.getDeclaredField("instances");
        daos.setAccessible(true);
        ((Map) daos.get(null)).clear();
        Field listeners = PushHelper.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List) listeners.get(null)).clear();
        // Service starts kept from the last test are forgotten too.
        started.clear();
    }

    /**
     * Sets a static field to null by reflection; throws NoSuchFieldException when the class
     * declares no such field, and IllegalArgumentException on a primitive field.
     */
    public static void clear(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the request service for each request started so far; other services are kept. */
    public static void runPending() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // getNextStartedService pops the queue, so each start is handled once; the loop also picks
        // up starts made while a request ran.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A start counts as a request when it carries the RequestService.EXTRA_REQUEST
            // parcelable.
            if (intent.getParcelableExtra(RequestService.EXTRA_REQUEST) != null) {
                // A new service instance per request; onStartCommand is called here, on the test
                // thread, with start id 1 every time.
                BrivoViaRequestService service = Robolectric.setupService(BrivoViaRequestService.class);
                service.onStartCommand(intent, 0, 1);
            } else {
                started.add(intent);
            }
        }
    }

    /** The next kept start of this service class, or null. */
    public static Intent takeStarted(Class<?> serviceClass) {
        // Drains pending starts first so a start made just before the call is found.
        runPending();
        for (Iterator<Intent> it = started.iterator(); it.hasNext(); ) {
            Intent intent = it.next();
            // Matched by component class name; starts with no component never match and stay in
            // the list.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(serviceClass.getName())) {
                it.remove();
                return intent;
            }
        }
        return null;
    }

    /** Serves requests and runs the main looper until done holds (20 s at most). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Same loop as MainHost.await except the looper runs only tasks due now, without moving
        // its clock, so delayed posts wait.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            runPending();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
