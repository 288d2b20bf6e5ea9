/*
 * Tests the profile edit page reached from the own page's edit button. openFromOwnPage loads
 * MineActivity with a profile that carries edit_info rows, taps the edit icon, checks that the
 * intent passes the uk under user_edit_info, and starts the edit page. Tests then open the
 * nickname or signature editor, the avatar sheet or the birthday picker. They check the
 * user/editprofile form, the toast and the row values. The @Before hook calls
 * Screens.forgetLastTap, and clickLater lets a second of main-looper time pass before each tap, so
 * no tap comes right after a previous one.
 */
package com.baidu.drama.app.my.userinfoedit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.MineActivity;
import com.baidu.drama.app.my.MineActivityTest;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Editing the own profile: the edit page the own page opens, its rows from the server, a new nickname saved. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void loggedIn() throws Exception {
        Screens.forgetLastTap();
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
        UserEntity.get().uk = "U1";
    }

    /**
     * Cuts the closing "}}" of the own-page profile, appends an edit_info array, then closes data
     * and the root again. nicknameEditable becomes is_edit on the nickname row only; the describe
     * row is always editable. The nickname row's info text is the toast a locked nickname shows.
     */
    private static String profile(int nicknameEditable) {
        String own = MineActivityTest.profile(1, "U1", "Alice", 0);
        return own.substring(0, own.length() - 2) + ",\"edit_info\":["
                + "{\"name\":\"nickname\",\"title\":\"昵称\",\"value\":\"Alice\",\"is_edit\":" + nicknameEditable
                + ",\"info\":\"每月只能修改一次\"},"
                + "{\"name\":\"describe\",\"title\":\"简介\",\"value\":\"hi there\",\"is_edit\":1}]}}";
    }

    /**
     * Waits twice, once for the own page's nickname before tapping edit and once for the edit
     * page's nickname row to hold Alice, so each test starts after both loads.
     */
    private UserInfoEditActivity openFromOwnPage() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                MineActivityTest.open("bddrama://author/my?uk=U1")).setup().get();
        TextView nick = mine.findViewById(R.id.tv_nick);
        FakeApiServer.await(() -> "Alice".contentEquals(nick.getText()));
        mine.findViewById(R.id.iv_edit).performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(UserInfoEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("U1", intent.getStringExtra("user_edit_info"));
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        FakeApiServer.await(() -> MineActivityTest.findText(edit.findViewById(R.id.siv_user_nick), "Alice") != null);
        return edit;
    }

    /**
     * Reads the text from R.id.toast_text inside the toast's own view; returns null when no toast
     * has been shown.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void clickLater(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void newNicknameIsSavedAndShown() {
        server.respond("user/profile", profile(1));
        server.respond("user/editprofile", "{\"errno\":0,\"errmsg\":\"\"}");
        UserInfoEditActivity edit = openFromOwnPage();
        assertNotNull(MineActivityTest.findText(edit.findViewById(R.id.user_sign), "hi there"));

        clickLater(edit.findViewById(R.id.siv_user_nick));
        // Runs posted work so the dialog fragment has been added and can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("eiditnickname");
        // The edit text and the ok button are looked up from the dialog's root view, so the search
        // covers the whole dialog window.
        View sheet = dialog.getDialog().findViewById(R.id.detail_add_comment_edittext).getRootView();
        ((EditText) sheet.findViewById(R.id.detail_add_comment_edittext)).setText("Alicia");
        sheet.findViewById(R.id.publish_dialog_edit_ok).performClick();

        FakeApiServer.await(() -> MineActivityTest.findText(edit.findViewById(R.id.siv_user_nick), "Alicia") != null);
        // The new name goes out as the nickname form field, and on success the row shows it and
        // the edit_nickname string appears as a toast.
        assertEquals("Alicia", server.calls("user/editprofile").get(0).form.get("nickname"));
        assertEquals(edit.getString(R.string.edit_nickname), toast());
    }

    /** Taps the avatar and, in the sheet that opens, album (first) or camera (second). */
    private static ShadowActivity.IntentForResult pickAvatar(UserInfoEditActivity edit, int button) {
        // Granted before the tap, so the app finds storage read permission already held when the
        // sheet's button launches a picker.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickLater(edit.findViewById(R.id.user_pic));
        // The latest dialog is the avatar sheet just opened; button selects the album or the
        // camera action in it.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    @Test
    public void takePhotoHandsTheCameraTheProvidersUriOfItsFile() {
        server.respond("user/profile", profile(1));
        ShadowActivity.IntentForResult camera = pickAvatar(openFromOwnPage(), R.id.user_second_btn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is given the file provider's content Uri for the temp image as its output,
        // not a file Uri.
        assertEquals("content://com.baidu.mv.drama.fileprovider/external/mini_camera_temp_image.jpg",
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
    }

    @Test
    public void anAlbumPictureOpensTheCropShowingIt() throws Exception {
        server.respond("user/profile", profile(1));
        UserInfoEditActivity edit = openFromOwnPage();
        ShadowActivity.IntentForResult album = pickAvatar(edit, R.id.user_first_btn);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());

        // A real 300x200 PNG on disk, so the crop page can decode it; the width checked at the end
        // is that 300.
        File picture = File.createTempFile("avatar", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Feeds the file back as the album's result, which makes the edit page start
        // ClipImageActivity for a result.
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        // The first child of the crop layout is the image view that shows the picture.
        ImageView image = (ImageView) ((ViewGroup) clip.findViewById(R.id.clip_view_layout)).getChildAt(0);
        FakeApiServer.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void lockedNicknameShowsWhyAndOpensNoEditor() {
        // is_edit 0 on the nickname row: a tap must add no editor fragment and must show the row's
        // info text as a toast.
        server.respond("user/profile", profile(0));
        UserInfoEditActivity edit = openFromOwnPage();

        clickLater(edit.findViewById(R.id.siv_user_nick));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(edit.getSupportFragmentManager().findFragmentByTag("eiditnickname"));
        assertEquals("每月只能修改一次", toast());
    }

    @Test
    public void refusedEditShowsTheServersMessageAndKeepsTheOldValue() {
        server.respond("user/profile", profile(1));
        // errno 2 refuses the edit; the page shows errmsg as the toast and the signature row keeps
        // "hi there".
        server.respond("user/editprofile", "{\"errno\":2,\"errmsg\":\"含有敏感词\"}");
        UserInfoEditActivity edit = openFromOwnPage();

        clickLater(edit.findViewById(R.id.user_sign));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("eiditusersign");
        View sheet = dialog.getDialog().findViewById(R.id.detail_add_comment_edittext).getRootView();
        ((EditText) sheet.findViewById(R.id.detail_add_comment_edittext)).setText("bad words");
        sheet.findViewById(R.id.publish_dialog_edit_ok).performClick();

        FakeApiServer.await(() -> "含有敏感词".equals(toast()));
        // The refused text was still sent, as the describe form field.
        assertEquals("bad words", server.calls("user/editprofile").get(0).form.get("describe"));
        assertNotNull(MineActivityTest.findText(edit.findViewById(R.id.user_sign), "hi there"));
    }

    @Test
    public void aPickedBirthdayIsSentAndShownAsThatDate() {
        server.respond("user/profile", profile(1));
        server.respond("user/editprofile", "{\"errno\":0,\"errmsg\":\"\"}");
        UserInfoEditActivity edit = openFromOwnPage();

        clickLater(edit.findViewById(R.id.user_birth));
        // The latest dialog is the date picker; its year, month and day pickers are set directly,
        // then the positive button is pressed.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.date_picker_year)).setValue(2000);
        ((android.widget.NumberPicker) picker.findViewById(R.id.date_picker_month)).setValue(3);
        ((android.widget.NumberPicker) picker.findViewById(R.id.date_picker_day)).setValue(5);
        picker.findViewById(R.id.btn_pos).performClick();

        // Picking 2000, 3 and 5 gives "2000-03-05", with month and day padded to two digits, both
        // in the row and in the birthday form field.
        FakeApiServer.await(() -> MineActivityTest.findText(edit.findViewById(R.id.user_birth), "2000-03-05") != null);
        assertEquals("2000-03-05", server.calls("user/editprofile").get(0).form.get("birthday"));
    }
}
