/*
 * Shadows ResultReceiver so that send bypasses the shadow and runs the framework's own method on
 * the wrapped object.
 */
package cn.brivovia.game9.standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: delivers a ResultReceiver's result the way Android does, through the receiver's
 * Handler, instead of Robolectric's default of calling onReceiveResult on the sending thread.
 * robolectric.properties sets it for every test.
 */
@Implements(ResultReceiver.class)
public class MainThreadResultReceiver {

    /**
     * The receiver this shadow stands for, injected by Robolectric.
     */
    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        // Calling real.send would come back into this shadow; the @Direct reflector reaches the
        // framework's body instead.
        reflector(ResultReceiverReflector.class, real).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface ResultReceiverReflector {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
