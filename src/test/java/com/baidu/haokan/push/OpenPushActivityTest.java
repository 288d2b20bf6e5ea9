/*
 * Robolectric tests for the wake-up activity. Each test registers push, clears the jobs that
 * JobWork has recorded, and launches the page with an Intent. It then reads the jobs through
 * JobWork.pending(), which is available because @Config installs JobWork as a shadow. It also
 * checks that the page finishes itself.
 */
package com.baidu.haokan.push;

import android.app.Activity;
import android.app.job.JobInfo;
import android.content.Intent;

import com.baidu.drama.Application;
import com.baidu.drama.app.push.JobWork;
import com.baidu.drama.app.push.config.PushConfig;
import com.baidu.haokan.push.activity.OpenPushActivity;
import com.baidu.haokan.push.service.x.XOpenPushService;
import com.baidu.drama.testing.FakeApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wake-up page other apps open: it starts the push service (page type 0 only) and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class OpenPushActivityTest {

    /**
     * A fresh fake API server for each test.
     */
    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Test
    public void theWakeUpPageStartsThePushServiceAndCloses() {
        PushConfig.getInstance().registerPush(Application.get());
        // Clearing comes after registration, so only jobs queued while the page sets up are
        // counted.
        JobWork.reset();

        // setup() takes the page through create, start and resume, which is when it decides
        // whether to schedule and then finishes.
        Activity page = Robolectric.buildActivity(OpenPushActivity.class,
                new Intent(Application.get(), OpenPushActivity.class)).setup().get();

        List<JobInfo> jobs = JobWork.pending();
        assertEquals(1, jobs.size());
        // Exactly one job is expected, and its service component is XOpenPushService.
        assertEquals(XOpenPushService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anotherPageTypeOnlyCloses() {
        PushConfig.getInstance().registerPush(Application.get());
        JobWork.reset();

        Activity page = Robolectric.buildActivity(OpenPushActivity.class,
                new Intent(Application.get(), OpenPushActivity.class).putExtra("page_type", 1)).setup().get();

        assertTrue(JobWork.pending().isEmpty());
        assertTrue(page.isFinishing());
    }
}
