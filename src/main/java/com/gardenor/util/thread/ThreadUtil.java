package com.gardenor.util.thread;

import com.gardenor.kutil.thread.ThreadUtilKt;

import kotlin.Unit;

public class ThreadUtil {

    /**
     * Runs the runnable at once on the main thread, or posts it there from any other thread.
     */
    public static void postInMainThread(final Runnable runnable) {
        ThreadUtilKt.postInMainThread(() -> {
            runnable.run();
            return Unit.INSTANCE;
        });
    }
}
