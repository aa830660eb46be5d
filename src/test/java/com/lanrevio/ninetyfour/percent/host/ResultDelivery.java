/*
 * Robolectric shadow for ResultReceiver.send: it reads the receiver's private Handler by
 * reflection, then posts the call to onReceiveResult on that Handler, or makes the call at once
 * when there is none.
 */
package com.lanrevio.ninetyfour.percent.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Delivers a ResultReceiver's results as Android does: on the receiver's Handler when it has one
 * (Robolectric's own delivers them at once, on the sending thread).
 */
@Implements(ResultReceiver.class)
public class ResultDelivery {

    @RealObject
    private ResultReceiver realReceiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        // Null when the receiver was built without a Handler.
        Handler handler = (Handler) field("mHandler");
        Runnable delivery = () -> {
            try {
                // onReceiveResult is protected, so it is reached by reflection.
                Method onReceiveResult = ResultReceiver.class.getDeclaredMethod("onReceiveResult", int.class, Bundle.class);
                onReceiveResult.setAccessible(true);
                onReceiveResult.invoke(realReceiver, resultCode, resultData);
            } catch (ReflectiveOperationException e) {
                // The receiver's own exception, unwrapped from the reflective wrapper, becomes the
                // cause.
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        };
        if (handler != null) {
            // The result arrives only once that Handler's looper runs, e.g. during Host.settle for
            // the main looper.
            handler.post(delivery);
        } else {
            delivery.run();
        }
    }

    /**
     * A field missing from ResultReceiver fails as IllegalStateException.
     */
    private Object field(String name) {
        try {
            Field field = ResultReceiver.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(realReceiver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
