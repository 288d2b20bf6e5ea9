package com.baidu.drama.app.push;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import common.task.Task;
import common.task.TaskExecutor;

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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
     * First waits for the tasks already handed to the app's pool: the application's start hands it
     * its push init, which may enqueue the push service's job at any time. Also forgets
     * JobIntentService's cached enqueuers: they keep the job scheduler of the test that first
     * enqueued work, whose work no test could run.
     */
    @Resetter
    public static void reset() {
        awaitTasks();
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

    /** Two tasks that wait for each other hold both threads of the pool once every earlier task has ended. */
    private static void awaitTasks() {
        CountDownLatch started = new CountDownLatch(2);
        CountDownLatch ended = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            TaskExecutor.getInstance().execute(new Task() {
                @Override
                public void run() {
                    started.countDown();
                    try {
                        started.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    ended.countDown();
                }
            }, "awaitTasks");
        }
        try {
            if (!ended.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the app's tasks did not end in 10 s");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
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
