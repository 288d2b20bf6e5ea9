/*
 * Tests sharing from the drama, dynamic and mini-video detail screens, plus ShareHelper's
 * per-channel content and ShareContent's JPEG output. The helper open launches each screen through
 * SchemeLauncher, checks that the scheme reached the expected activity class, and builds the
 * activity from that intent. The screen's share control opens a ShareDialog, and pick clicks one
 * channel in it. SHARE is a share_info fragment spliced into each fake detail reply, so the shared
 * subject, text and copied link all come from it. The interact/share call the server records shows
 * the type and id the screen reported.
 */
package com.baidu.drama.app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.dynamics.detail.DynamicDetailActivity;
import com.baidu.drama.app.dynamics.detail.video.MiniVideoDetailActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import common.share.ShareEntity;
import common.share.social.core.MediaType;
import common.share.social.share.ShareContent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static com.baidu.drama.app.dramadetail.Screens.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing from the screens that offer it, each opened by its scheme: the share menu, the channel
 * chosen, and the share the screen reports for what it shares. (The episode screen's share is in
 * DramaVideoDetailActivityTest.) And how a channel's own share info overrides the common one, and
 * the picture data a share hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Ends with a comma so it can be placed in front of the remaining fields of an info object.
     */
    static final String SHARE = "\"share_info\":{\"title\":\"Drama A\",\"text\":\"A story\","
            + "\"url\":\"https://drama.example/s/1\",\"poster\":\"https://img.example/a.jpg\"},";

    @Rule
    public FakeApiServer server = new FakeApiServer();

    @Before
    public void noRecentTap() throws Exception {
        Screens.forgetLastTap();
    }

    private static <T extends Activity> T open(Class<T> type, String uri) {
        // The scheme is launched from the application context, so the started intent is read from
        // the application's shadow.
        SchemeLauncher.launchScheme(Application.get(), uri);
        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private DramaDetailActivity openDrama() {
        return openDrama(SHARE);
    }

    private DramaDetailActivity openDrama(String shareInfo) {
        server.respond("media/dramaDetail", "{\"errno\":0,\"data\":{\"drama_info\":{" + shareInfo
                + "\"drama_id\":\"d1\",\"title\":\"Sea Story\"},\"episode_list_info\":{\"list\":[]}}}");
        DramaDetailActivity activity = open(DramaDetailActivity.class, "bddrama://drama/detail?drama_id=d1");
        // The share button is clicked only once the content container is visible, that is, after
        // the dramaDetail reply has been shown.
        FakeApiServer.await(() -> activity.findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.drama_share).performClick();
        // Returns with the share menu open.
        return activity;
    }

    /** Picks the channel in the open share menu; the menu closes. */
    private static void pick(int channel) {
        // Fails unless the latest dialog is a ShareDialog that is showing.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ShareDialog && menu.isShowing());
        menu.findViewById(channel).performClick();
        // Idling the main looper runs the work the click posted; after that the menu must be
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
    }

    /**
     * The copy channel puts the share_info url on the clipboard, and the screen then reports the
     * share with its type and id.
     */
    private void copyLinkAndAwaitTheReport(Activity activity, String type, String id) {
        pick(R.id.share_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://drama.example/s/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        FakeApiServer.await(() -> !server.calls("interact/share").isEmpty());
        assertEquals(type, server.calls("interact/share").get(0).form.get("share_type"));
        assertEquals(id, server.calls("interact/share").get(0).form.get("share_id"));
    }

    @Test
    public void theDramaGoesToTheSystemShareSheetAndIsReported() {
        DramaDetailActivity activity = openDrama();
        // share_hi hands off to the system chooser, which wraps an ACTION_SEND intent.
        pick(R.id.share_hi);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Drama A", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A story https://drama.example/s/1", send.getStringExtra(Intent.EXTRA_TEXT));
        // The success toast appears at once, while the interact/share report is awaited.
        assertEquals(activity.getString(R.string.poetize_share_success), latestToast());
        FakeApiServer.await(() -> !server.calls("interact/share").isEmpty());
        assertEquals("drama", server.calls("interact/share").get(0).form.get("share_type"));
        assertEquals("d1", server.calls("interact/share").get(0).form.get("share_id"));
    }

    @Test
    public void withoutNetworkAChannelSaysSoAndNothingIsShared() {
        DramaDetailActivity activity = openDrama();
        // Removing the active network after the menu has opened makes the channel click fail at
        // once.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pick(R.id.share_hi);

        // Without a network there is a network_invalid toast, no started activity and no report.
        assertEquals(activity.getString(R.string.network_invalid), latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.calls("interact/share").isEmpty());
    }

    @Test
    public void aDramaWithoutShareInfoSaysTheShareFailed() {
        // With the fragment left out, drama_info has no share_info; choosing a channel then shows
        // share_failed and starts nothing.
        DramaDetailActivity activity = openDrama("");
        pick(R.id.share_hi);

        assertEquals(activity.getString(R.string.share_failed), latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDynamicsLinkIsCopiedAndTheDynamicReported() {
        server.respond("media/dynamicDetail", "{\"errno\":0,\"data\":{\"tpl_name\":\"dynamic_text_image\","
                + "\"author_info\":{\"uk\":\"u1\",\"name\":\"Ann Lee\"},\"dynamic_info\":{" + SHARE
                + "\"id\":\"t1\",\"thread_id\":\"th1\",\"content\":\"Filming day one\"}}}");
        DynamicDetailActivity activity = open(DynamicDetailActivity.class, "bddrama://textImage/detail?dt_id=t1");
        // The content text on screen shows the detail has loaded before the share control is
        // clicked.
        shown(activity.getWindow().getDecorView(), "Filming day one");

        activity.findViewById(R.id.dynamic_detail_share_container).performClick();
        // A dynamic is reported with type 'dynamic' and its dt_id t1, not its thread id th1.
        copyLinkAndAwaitTheReport(activity, "dynamic", "t1");
    }

    @Test
    public void aMiniVideosLinkIsCopiedAndTheVideoReported() {
        server.respond("media/commonVideoDetail", "{\"errno\":0,\"data\":{\"thread_id\":\"th9\","
                + "\"author_info\":{\"uk\":\"u1\",\"name\":\"Ann Lee\"},\"video_info\":{" + SHARE
                + "\"content\":\"Rehearsal clip\",\"play_info\":{\"vid\":\"v1\",\"duration\":30}}}}");
        MiniVideoDetailActivity activity = open(MiniVideoDetailActivity.class, "bddrama://miniVideo/detail?vid=v1");
        shown(activity.getWindow().getDecorView(), "Rehearsal clip");

        activity.findViewById(R.id.share_icon_view).performClick();
        // A mini video is reported with type 'video' and the vid v1 from play_info, not the thread
        // id th9.
        copyLinkAndAwaitTheReport(activity, "video", "v1");
    }

    @Test
    public void aChannelsOwnInfoOverridesOnlyTheFieldsItFillsAndOnlyForThatChannel() {
        ShareEntity entity = new ShareEntity();
        entity.title = "Drama A";
        entity.mSummary = "A story";
        entity.imgDownUrl = "https://img.example/a.jpg";
        entity.mLinkUrl = "https://drama.example/d/1";
        entity.type = "9";
        entity.weiXinShareInfo = new ShareEntity.ChannelShareInfo();
        entity.weiXinShareInfo.title = "For WeChat";
        // The WeChat override fills only the title and leaves the content empty.
        entity.weiXinShareInfo.content = "";

        // For WEIXIN_FRIEND the title comes from weiXinShareInfo, while the empty content falls
        // back to the common summary. The link url comes back as the extra title, and the test
        // expects mode 4 for this entity.
        ShareContent weixin = ShareHelper.buildShareContent(MediaType.WEIXIN_FRIEND.toString(), entity);
        assertEquals("For WeChat", weixin.getTitle());
        assertEquals("A story", weixin.getContent());
        assertEquals(4, weixin.getMode());
        assertEquals("https://drama.example/d/1", weixin.getExtraTitle());
        // QQ has no override of its own, so it gets the common title even though a WeChat title is
        // set.
        ShareContent qq = ShareHelper.buildShareContent(MediaType.QQFRIEND.toString(), entity);
        assertEquals("Drama A", qq.getTitle());
    }

    @Test
    public void aPictureThatFitsIsSharedAsAFullQualityJpeg() {
        // A 32x32 bitmap in one colour; its JPEG at quality 100 is the reference bytes.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, full);

        // compressToJpeg(2) must return exactly the quality-100 bytes, so a picture this small is
        // passed on at full quality.
        assertArrayEquals(full.toByteArray(), new ShareContent().setBitmap(bitmap).compressToJpeg(2));
    }

    private static String latestToast() {
        // The toast uses a custom layout, so its text is read from the toast_text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
