package com.lanrevio.ninetyfour.percent.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread that stops delivering its result once destroyed, so threads launched by killed
 * activities don't post to them
 *
 */
public class SafeMemoryThread extends Thread {

    protected AtomicBoolean mIsThreadRunnning = new AtomicBoolean();
    protected AtomicBoolean mIsThreadPausing = new AtomicBoolean();
    protected Handler mHandler;
    private long mStartTimestamp;
    

    public SafeMemoryThread(Handler uiHandler) {
        mHandler = uiHandler;
    }

    public void onDestroy() {
        mIsThreadRunnning.set(false);
    }

    public void onPause() {
        mIsThreadPausing.set(true);
    }

    public void onResume() {
        mIsThreadPausing.set(false);
    }

    public void sendMessage(Bundle data) {
        try {
            // Blocks the worker while it is paused, polling every 2 seconds. onDestroy ends the
            // wait and the result is dropped. A request callback on the main thread does not wait:
            // that thread runs onResume and onDestroy, so the wait would never end.
            while (Looper.myLooper() != Looper.getMainLooper() && mIsThreadRunnning.get() && mIsThreadPausing.get()) {
                Thread.sleep(2000);
            }
            // After destroy, or with no handler, nothing is posted.
            if (mIsThreadRunnning.get() && mHandler != null) {
                Message message = mHandler.obtainMessage();
                message.setData(data);
                mHandler.sendMessage(message);

                long millis = SystemClock.elapsedRealtime() - mStartTimestamp;
                Log.d("Timing", "Task "+getClass().getSimpleName()+" lasted for " + millis + " millis");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public AtomicBoolean getIsThreadRunnning(){
        return mIsThreadRunnning;
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts so that a result is never dropped for a thread that was
        // started and not destroyed.
        mIsThreadRunnning.set(true);
        super.start();
    }

    @Override
    public void run() {
        super.run();
        Log.d("Timing", "Task "+getClass().getSimpleName()+" started");
        mStartTimestamp = SystemClock.elapsedRealtime();
    }
}
