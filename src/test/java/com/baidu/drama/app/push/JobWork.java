package com.baidu.drama.app.push;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The job scheduler for tests (use with @Config(shadows = JobWork.class)): Robolectric's keeps the
 * job but drops its work, so the app's JobIntentService work never runs. This one keeps each
 * enqueued work item, and {@link #runAll()} hands them to their service as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<JobInfo> jobs = new ArrayList<>();
    private static final List<Intent> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (jobs) {
            jobs.add(job);
            work.add(item.getIntent());
        }
        return super.enqueue(job, item);
    }

    /**
     * Also forgets JobIntentService's cached enqueuers: they keep the job scheduler of the test
     * that first enqueued work, whose work no test could run.
     */
    @Resetter
    public static void reset() {
        synchronized (jobs) {
            jobs.clear();
            work.clear();
        }
        try {
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The jobs enqueued and not yet run. */
    public static List<JobInfo> pending() {
        synchronized (jobs) {
            return new ArrayList<>(jobs);
        }
    }

    /** Runs every pending work item in a new instance of its service, on this thread. */
    public static void runAll() throws Exception {
        List<JobInfo> runJobs;
        List<Intent> runWork;
        synchronized (jobs) {
            runJobs = new ArrayList<>(jobs);
            runWork = new ArrayList<>(work);
            jobs.clear();
            work.clear();
        }
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        for (int i = 0; i < runJobs.size(); i++) {
            Class<? extends Service> type = Class.forName(runJobs.get(i).getService().getClassName())
                    .asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            handle.invoke(service.get(), runWork.get(i));
            service.destroy();
        }
    }
}
