package com.lanrevio.ninetyfour.percent.host;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's job scheduler: keeps each piece of work enqueued for a JobIntentService, so that the
 * host can run it (Robolectric's own scheduler keeps the job but drops its intent).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class EnqueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final List<Object[]> QUEUE = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (QUEUE) {
            QUEUE.add(new Object[] {job.getService(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    static Object[] next() {
        synchronized (QUEUE) {
            return QUEUE.isEmpty() ? null : QUEUE.remove(0);
        }
    }

    static ComponentName service(Object[] work) {
        return (ComponentName) work[0];
    }

    static Intent intent(Object[] work) {
        return (Intent) work[1];
    }
}
