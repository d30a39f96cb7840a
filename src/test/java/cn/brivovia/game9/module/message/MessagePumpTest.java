/*
 * Registers listeners on a MessagePump, posts messages and records each delivery as name:payload
 * in one shared list. Deliveries reach the listeners through the main looper, which the test idles
 * by hand while it waits; the list is guarded by its own lock. The checks cover three things:
 * order of registration, a single delivery per listener however often it was added, and that a
 * listener nothing else references is collected and skipped.
 */
package cn.brivovia.game9.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagePumpTest {

    private final MessagePump pump = new MessagePump();

    private final List<String> received = new ArrayList<String>();

    @After
    public void stopPump() {
        // Sends the pump its destroy message so that each test's pump stops.
        pump.post(EventType.DESTROY_MESSAGE_PUMP, null, -1);
    }

    @Test
    public void deliversToListenersInRegistrationOrderOnce() throws Exception {
        MessageListener a = new Recorder("a");
        MessageListener b = new Recorder("b");
        MessageListener c = new Recorder("c");
        pump.addListener(EventType.EXIT, a);
        pump.addListener(EventType.EXIT, b);
        // Adding a a second time must not give it a second delivery or move it behind b.
        pump.addListener(EventType.EXIT, a);
        pump.addListener(EventType.EXIT, c);

        pump.post(EventType.EXIT, "x");

        awaitReceived(3);
        assertEquals(Arrays.asList("a:x", "b:x", "c:x"), received);
    }

    @Test
    public void collectedListenerIsDroppedAndOthersStillGetTheMessage() throws Exception {
        // Made in another method so that no local variable in this frame keeps the listener
        // reachable.
        WeakReference<MessageListener> weak = registerUnreferenced("gone");
        MessageListener kept = new Recorder("kept");
        pump.addListener(EventType.EXIT, kept);

        // Asks for garbage collection up to 50 times, 20 ms apart, until the weak reference
        // clears.
        for (int i = 0; i < 50 && weak.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull("the pump must not keep its listeners alive", weak.get());

        pump.post(EventType.EXIT, "y");

        awaitReceived(1);
        // Waits a little longer and drains the looper again, so a stray delivery would show before
        // the list is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("kept:y"), received);
    }

    private WeakReference<MessageListener> registerUnreferenced(String name) {
        MessageListener listener = new Recorder(name);
        pump.addListener(EventType.EXIT, listener);
        return new WeakReference<MessageListener>(listener);
    }

    /** Listeners run on the main looper, fed from the pump thread. */
    private void awaitReceived(int count) throws InterruptedException {
        // Up to 200 rounds, 10 ms apart; on a shortfall it returns anyway and the caller's
        // assertion reports it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (received) {
                if (received.size() >= count) {
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    private class Recorder implements MessageListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onMessage(Message2 message) {
            synchronized (received) {
                received.add(name + ":" + message.payload);
            }
        }
    }
}
