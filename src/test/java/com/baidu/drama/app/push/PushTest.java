/*
 * Covers push from start-up to a tapped notification, with the JobWork shadow replacing the job
 * scheduler so enqueued JobIntentService work can be listed and then run on the test thread.
 * Messages arrive as broadcasts carrying the push receive action. Each valid noti_style message
 * enqueues work for FanleNewStylePushService as job 10004, and running that work posts a
 * notification whose id is the hash of its push_id. Binding enqueues XOpenPushService work as job
 * 10003. setUp clears the binding flag, the last start time, pending jobs and the stored channel
 * id.
 */
package com.baidu.drama.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.push.config.PushConfig;
import com.baidu.drama.app.scheme.SchemeActivity;
import com.baidu.drama.app.setting.SettingActivity;
import com.baidu.drama.app.startup.tasks.PushTask;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.haokan.push.hk.PushRebinder;
import com.baidu.haokan.push.service.x.XOpenPushService;

import common.task.PrefCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: binding at start, a message shown as a notification, its click, the retry on network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class PushTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * The application context, used for broadcasts, the notification shadow and the PrefCache
     * reads.
     */
    private final Context app = Application.get();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A fresh process: push not yet started, and its once-an-hour start not yet used.
        PushRebinder.getInstance().setBinding(false);
        // lastInitTime is static, hence the null instance passed to setLong; 0 makes the last
        // start look long past, so PushTask may start push again.
        Field lastInit = PushConfig.class.getDeclaredField("lastInitTime");
        lastInit.setAccessible(true);
        lastInit.setLong(null, 0L);
        // Waits out the app's pool tasks and drops their work, so pending() lists only what this
        // test enqueues.
        JobWork.reset();
        // The empty channel id is the value the binding test waits to see replaced.
        PrefCache.getInstanceWithContext(app).putString("push_channelid", "");
    }

    @Test
    public void startBindsThePushServiceAndKeepsItsChannel() throws Exception {
        new PushTask().execute();
        // The bind work may be enqueued off the test thread, so the test polls until job 10003 for
        // XOpenPushService is pending.
        FakeApiServer.await(() -> hasJob(XOpenPushService.class, 10003));
        JobWork.runAll();
        // The channel id is stored after runAll returns, possibly on another thread, so this polls
        // for it too.
        FakeApiServer.await(() -> !PrefCache.getInstanceWithContext(app).getString("push_channelid", "").isEmpty());
        assertTrue(PushRebinder.getInstance().isBinding());
    }

    @Test
    public void aMessageShowsANotificationWhoseClickOpensItsLink() throws Exception {
        push(message("New episode", "Episode 5 is out", "bddrama://setting", "p1"));
        assertTrue(hasJob(FanleNewStylePushService.class, 10004));
        JobWork.runAll();

        // The notification id is "p1".hashCode(), the push_id that message() put into the JSON.
        Notification shown = notifications.getNotification("p1".hashCode());
        assertEquals("New episode", shown.tickerText.toString());
        // contentView is a RemoteViews; applying it into a throwaway FrameLayout inflates real
        // views whose texts can be read.
        List<String> texts = Screens.texts(shown.contentView.apply(app, new FrameLayout(app)));
        assertTrue(texts.toString(), texts.contains("New episode") && texts.contains("Episode 5 is out"));

        PendingIntent click = shown.contentIntent;
        // Sending the PendingIntent records an activity start on the application, which the next
        // line takes.
        click.send();
        Intent opened = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(Uri.parse("bddrama://setting"), opened.getData());
        assertEquals(SchemeActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, opened).setup().get();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutTitleShowsOnlyItsText() throws Exception {
        push(message("", "Episode 6 is out", "bddrama://setting", "p2"));
        JobWork.runAll();

        View view = notifications.getNotification("p2".hashCode()).contentView.apply(app, new FrameLayout(app));
        // With an empty title the title view is GONE and the description view allows 2 lines.
        assertEquals(View.GONE, find(view, com.baidu.mv.drama.R.id.notifi_title_tv).getVisibility());
        assertEquals(2, ((TextView) find(view, com.baidu.mv.drama.R.id.notifi_des_tv)).getMaxLines());
    }

    @Test
    public void aPushWithTheSameIdReplacesTheEarlierOne() throws Exception {
        push(message("First", "one", "bddrama://setting", "same"));
        push(message("Second", "two", "bddrama://setting", "same"));
        push(message("Other", "three", "bddrama://setting", "other"));
        JobWork.runAll();

        // Three pushes under two ids leave 2 notifications, and the "same" id carries the second
        // message's ticker, so the later push replaced the earlier.
        assertEquals(2, notifications.size());
        assertEquals("Second", notifications.getNotification("same".hashCode()).tickerText.toString());
    }

    @Test
    public void otherMessagesShowNothing() {
        // Empty text, broken JSON, another type and noti_style without values each enqueue
        // nothing; the valid message afterwards shows the path still enqueues exactly one job.
        push("");
        push("{not json");
        push("{\"type\":\"other\",\"values\":{\"notiTitle\":\"x\"}}");
        push("{\"type\":\"noti_style\"}");
        assertTrue(JobWork.pending().isEmpty());

        push(message("Shown", "one", "bddrama://setting", "p3"));
        assertEquals(1, JobWork.pending().size());
    }

    @Test
    public void aBindThatWaitsForNetworkRetriesOnceWhenItComes() {
        deliver(new Intent().putExtra("method", "method_bind").putExtra("channel_id", "channel"));
        // The first bind has no error; the second carries error_msg 10001, the case this test
        // treats as waiting for network, and neither enqueues a job.
        deliver(new Intent().putExtra("method", "method_bind").putExtra("error_msg", 10001)
                .putExtra("channel_id", "channel"));
        assertTrue(String.valueOf(JobWork.pending()), JobWork.pending().isEmpty());

        // The first connectivity broadcast after that error enqueues one rebind job for
        // XOpenPushService.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        FakeApiServer.await(() -> hasJob(XOpenPushService.class, 10003));
        // After clearing that job, a second connectivity broadcast enqueues nothing, so the retry
        // happens once.
        JobWork.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(JobWork.pending().isEmpty());
        // The channel id from the bind broadcast is stored, not the empty value setUp wrote.
        assertEquals("channel", PrefCache.getInstanceWithContext(app).getString("push_channelid", ""));
    }

    /** A message of the push service, as its broadcast reaches the receiver that the manifest registers. */
    private void push(String message) {
        deliver(new Intent().putExtra("method", "method_message").putExtra("message", message));
    }

    private void deliver(Intent broadcast) {
        // setAction returns the same intent, so each delivered broadcast carries the push receive
        // action; idle then runs the receiver's work queued on the main looper.
        app.sendBroadcast(broadcast.setAction("com.baidu.android.pushservice.action.RECEIVE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Splices values in unescaped, so they must contain no quote or backslash; message("",
     * "Episode 6 is out", url, "p2") yields "notiTitle":"" for the no-title case.
     */
    private static String message(String title, String text, String url, String pushId) {
        return "{\"type\":\"noti_style\",\"values\":{\"notiTitle\":\"" + title + "\",\"notiMessage\":\"" + text
                + "\",\"url\":\"" + url + "\",\"push_id\":\"" + pushId + "\"}}";
    }

    /**
     * Matches both the job id and the service class, so job 10003 for another service does not
     * count.
     */
    private static boolean hasJob(Class<?> service, int id) {
        for (JobInfo job : JobWork.pending()) {
            if (job.getId() == id && job.getService().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    private static View find(View root, int id) {
        View found = root.findViewById(id);
        // Fails with a plain assertion when the id is absent, instead of a NullPointerException
        // later.
        assertFalse(found == null);
        return found;
    }
}
