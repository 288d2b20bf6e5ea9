/*
 * Checks the push-settings screen against the switch lists the server sends in system/update.
 * Before each test, the setup serves a two-entry switch_list and resets SettingConfig to empty. It
 * then has ConfigLoader fetch the remote config and waits until SettingConfig holds both items.
 * The activity shows one row per item inside lLayout_content, and the row helpers read those rows
 * back. Toggling a row posts a switch_conf to /system/setpushconf. The nested errno in that reply
 * decides what a pause and resume then show: 0 keeps the new value and 1 keeps the old one.
 */
package com.baidu.drama.app.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push management: the server's push switches, turning one on or off, and the system setting. */
@RunWith(RobolectricTestRunner.class)
public class PushManageActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * The application context, used for string lookups and for the notification service.
     */
    private final Context app = Application.get();

    @Before
    public void switchesFromTheServer() {
        // 'exquisite' starts off (0) and 'episode_update' starts on (1). Rows follow this list
        // order, so row 0 is Featured and row 1 is Episode updates.
        server.respond("system/update", "{\"errno\":0,\"data\":{\"push_conf\":{\"push_conf\":{\"pop_window\":{}},"
                + "\"switch_list\":[{\"name\":\"exquisite\",\"text\":\"Featured\",\"switch\":0},"
                + "{\"name\":\"episode_update\",\"text\":\"Episode updates\",\"switch\":1}]}}}");
        // Resetting SettingConfig to an empty list first means the size check below can only be
        // met by this fetch.
        SettingConfig.load(new JSONArray());
        ConfigLoader.getInstance(app).fetchRemoteConfig();
        // The fetch is asynchronous, so polling the item count is how the test knows the reply was
        // parsed.
        FakeApiServer.await(() -> SettingConfig.getItems().size() == 2);
    }

    @Test
    public void turningASwitchOnTellsTheServerAndKeepsIt() {
        // Both errno values are 0 here, the outer one and the nested one that governs whether the
        // change is kept.
        server.respond("/system/setpushconf", "{\"errno\":0,\"data\":{\"errno\":0}}");
        ActivityController<PushManageActivity> controller = Robolectric.buildActivity(PushManageActivity.class).setup();
        PushManageActivity activity = controller.get();
        // With notifications left enabled, right_hint reads already_open.
        assertEquals(app.getString(R.string.already_open), text(activity, R.id.right_hint));
        assertEquals("Featured", rowTitle(activity, 0));
        assertFalse(rowSwitch(activity, 0).isChecked());
        assertTrue(rowSwitch(activity, 1).isChecked());

        // Clicking the off switch sends only that row's change, as its name mapped to the new
        // value as a string: {"exquisite":"1"}.
        rowSwitch(activity, 0).performClick();
        FakeApiServer.await(() -> !server.calls("/system/setpushconf").isEmpty());
        assertEquals("{\"exquisite\":\"1\"}", server.calls("/system/setpushconf").get(0).form.get("switch_conf"));
        // The stored item changes to 1 only after the reply is handled, so the test waits for it.
        FakeApiServer.await(() -> SettingConfig.getItems().get(0).getSwitchState() == 1);

        // After a pause and resume the row is still checked, which shows the state was kept and
        // not merely drawn by the click.
        controller.pause().resume();
        assertTrue(rowSwitch(activity, 0).isChecked());
    }

    @Test
    public void aRefusedChangeKeepsTheOldState() {
        // The outer errno is 0 but the nested errno is 1, which is the refusal.
        server.respond("/system/setpushconf", "{\"errno\":0,\"data\":{\"errno\":1}}");
        ActivityController<PushManageActivity> controller = Robolectric.buildActivity(PushManageActivity.class).setup();

        rowSwitch(controller.get(), 1).performClick();
        FakeApiServer.await(() -> !server.calls("/system/setpushconf").isEmpty());
        // Turning the on switch off sends the value "0".
        assertEquals("{\"episode_update\":\"0\"}", server.calls("/system/setpushconf").get(0).form.get("switch_conf"));
        // Nothing visible marks a refused reply, so the test lets half a second pass for it to be
        // handled.
        long answered = System.currentTimeMillis() + 500;
        FakeApiServer.await(() -> System.currentTimeMillis() > answered);

        // After the refusal the item keeps state 1, and the switch is checked again after the
        // pause and resume.
        controller.pause().resume();
        assertEquals(1, SettingConfig.getItems().get(1).getSwitchState());
        assertTrue(rowSwitch(controller.get(), 1).isChecked());
    }

    @Test
    public void withNotificationsOffTheSwitchesAreLockedAndTheHeaderOpensTheSystemSetting() {
        // With notifications disabled at system level, the screen shows already_close and the row
        // switches are not clickable.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        PushManageActivity activity = Robolectric.buildActivity(PushManageActivity.class).setup().get();

        assertEquals(app.getString(R.string.already_close), text(activity, R.id.right_hint));
        assertFalse(rowSwitch(activity, 0).isClickable());
        // Tapping the header then opens the system's app notification settings.
        activity.findViewById(R.id.push_manage_title).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
    }

    private static String text(PushManageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowTitle(PushManageActivity activity, int row) {
        return ((TextView) row(activity, row).findViewById(R.id.push_conf_title)).getText().toString();
    }

    private static Switch rowSwitch(PushManageActivity activity, int row) {
        return row(activity, row).findViewById(R.id.push_conf_status);
    }

    /**
     * Rows are the direct children of lLayout_content, in item order; each holds a push_conf_title
     * text and a push_conf_status switch.
     */
    private static ViewGroup row(PushManageActivity activity, int row) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lLayout_content)).getChildAt(row);
    }

    @Test
    public void aPushConfigWithOnlyItsSwitchesStillShowsThem() {
        // This config has switch_list but no pop_window block, and its single row must still
        // appear.
        server.respond("system/update", "{\"errno\":0,\"data\":{\"push_conf\":{"
                + "\"switch_list\":[{\"name\":\"exquisite\",\"text\":\"Picks\",\"switch\":1}]}}}");
        ConfigLoader.getInstance(app).fetchRemoteConfig();
        // The setup left two items, so waiting for a size of 1 shows this new reply has been
        // parsed.
        FakeApiServer.await(() -> SettingConfig.getItems().size() == 1);

        PushManageActivity activity = Robolectric.buildActivity(PushManageActivity.class).setup().get();
        assertEquals("Picks", rowTitle(activity, 0));
    }
}
