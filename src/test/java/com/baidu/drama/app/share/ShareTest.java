package com.baidu.drama.app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share menu as the drama page opens it: copy link, the system share sheet, a channel whose
 * app is missing, no network; and how a channel's own share info overrides the common one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    private Activity activity;
    private ShareHelper helper;
    private final List<Integer> tracked = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void openTheShareMenu() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new ShareHelper(activity);
        helper.setTitle("Drama A").setSummary("A story").setImageUrl("https://img.example/a.jpg")
                .setLinkUrl("https://drama.example/d/1").setType("6");
        helper.setTrackListener((code, type) -> {
            tracked.add(code);
            ShareReporter.reportShare("d1", ShareType.DRAMA.getValue());
        });
        helper.setCompleteAction(() -> heard.add("complete"));
        helper.setCancelListener(() -> heard.add("cancel"));
        helper.showShareDialog(activity);
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboardAndReportsTheShare() {
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof ShareDialog && menu.isShowing());

        menu.findViewById(R.id.share_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://drama.example/d/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", latestToast());
        assertFalse(menu.isShowing());
        assertEquals(List.of(8), tracked);
        assertTrue(heard.isEmpty());
        FakeApiServer.await(() -> !server.calls("interact/share").isEmpty());
        assertEquals("drama", server.calls("interact/share").get(0).form.get("share_type"));
        assertEquals("d1", server.calls("interact/share").get(0).form.get("share_id"));
    }

    @Test
    public void theSystemShareSheetGetsTheTextAndLink() {
        ShadowDialog.getLatestDialog().findViewById(R.id.share_hi).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Drama A", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A story https://drama.example/d/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.poetize_share_success), latestToast());
        assertEquals(List.of("complete"), heard);
        assertEquals(List.of(6), tracked);
    }

    @Test
    public void aChannelWhoseAppIsMissingOpensNothing() {
        ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(heard.isEmpty());
        assertEquals(List.of(1), tracked);
    }

    @Test
    public void withoutNetworkAChannelSaysSoAndTheMenuCountsAsCancelled() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog menu = ShadowDialog.getLatestDialog();

        menu.findViewById(R.id.share_hi).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.network_invalid), latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(menu.isShowing());
        assertEquals(List.of("cancel"), heard);
        assertTrue(tracked.isEmpty());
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
        entity.weiXinShareInfo.content = "";

        ShareContent weixin = ShareHelper.buildShareContent(MediaType.WEIXIN_FRIEND.toString(), entity);
        assertEquals("For WeChat", weixin.getTitle());
        assertEquals("A story", weixin.getContent());
        assertEquals(4, weixin.getMode());
        assertEquals("https://drama.example/d/1", weixin.getExtraTitle());
        ShareContent qq = ShareHelper.buildShareContent(MediaType.QQFRIEND.toString(), entity);
        assertEquals("Drama A", qq.getTitle());
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
