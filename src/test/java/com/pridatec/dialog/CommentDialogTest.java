/*
 * Robolectric tests that drive the comment panel of the episode detail screen from end to end,
 * against a fake API server whose answers each test scripts by endpoint path. A test scripts its
 * answers, opens episode e1 through the app's scheme router, and taps the comment entry under the
 * video. It then acts on the dialogs and fragments that appear and checks both the form fields the
 * server recorded and the views. comment and thread build the JSON answers, while row, text and
 * fragment locate views. write and pause add real and looper time before a tap. The activity field
 * is shared by the helpers, so openComments or openCommentsExpectingNoList must run before page,
 * fragment or the activity checks.
 */
package com.pridatec.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.detail.DramaVideoDetailActivityTest;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;
import com.pridatec.emoji.EmojiManager;
import com.pridatec.emoji.EmotionPrefs;
import com.pridatec.support.CommentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments of an episode, opened from the bar under the video as the user opens them: the
 * list comes from comment/list, and the panel posts, likes, deletes and replies through the
 * comment API.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {

    /**
     * Answers each endpoint path with the body last given to respond and records every call with
     * its form fields, which tests read through calls(path). The loop in the older-comment delete
     * test swaps the comment/add answer between posts and sees each post come back with its own
     * id, so a later respond serves the calls after it.
     */
    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * Set when a test opens the episode; null until then, so any helper that reads it fails if
     * called first.
     */
    private DramaVideoDetailActivity activity;

    /**
     * Builds one comment of thread t1 as JSON text. extra is spliced in raw as further members
     * without braces, and an empty extra adds nothing. For example,
     * comment("c1","bob","hi","\"like_count\":3") gives
     * {"thread_id":"t1","reply_id":"c1","uname":"bob","content":"hi","like_count":3}. Values go in
     * unescaped, so they must hold no quote or backslash.
     */
    static String comment(String id, String name, String content, String extra) {
        return "{\"thread_id\":\"t1\",\"reply_id\":\"" + id + "\",\"uname\":\"" + name + "\",\"content\":\""
                + content + "\"" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    /**
     * Wraps the comments in a successful comment/list answer. comment_count is the number of
     * comments passed, and over becomes is_over. The paging tests pass false to leave another page
     * to load, and thread(true) with no comments gives the empty list.
     */
    static String thread(boolean over, String... comments) {
        return "{\"errno\":0,\"data\":{\"thread_id\":\"t1\",\"comment_count\":" + comments.length
                + ",\"is_over\":" + over + ",\"list\":[" + String.join(",", comments) + "]}}";
    }

    @Before
    public void setUp() throws Exception {
        // Zeroes each static, non-final long field of the two utility classes through reflection,
        // so values left by code run earlier in the same process start at zero here. Final fields
        // are skipped because setLong on a static final field throws even after setAccessible.
        for (Class<?> type : new Class<?>[]{DisplayUtils.class, CommentUtils.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == long.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.setLong(null, 0);
                }
            }
        }
        // Both account layers are signed out so every test starts logged out; tests that need a
        // user call login.
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
        // The feed holds one episode, e1 of drama d1, whose play info carries thread_id t1. That
        // is the thread every comment request below is expected to name.
        server.respond("recommend/mainFeed", "{\"errno\":0,\"data\":{\"has_more\":0,\"list\":[{"
                + "\"author_info\":{\"uk\":\"u1\",\"name\":\"Author\"},"
                + "\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Drama One\",\"episode_count\":1},"
                + "\"episode_info\":{\"drama_id\":\"d1\",\"episode_id\":\"e1\",\"type\":1,\"episode_order\":0,"
                + "\"title\":\"Episode 1\",\"interact_info\":{\"like_count\":7},\"like_info\":{\"is_like\":0},"
                + "\"first_node_info\":{\"play_info\":{\"vid\":\"ve1\",\"thread_id\":\"t1\",\"duration\":60,"
                + "\"clarity_info\":{\"play_url\":\"http://127.0.0.1:9/e1.mp4\"}}}}}]}}");
        // comment_num 2 is the count shown under the video. The post and delete tests read it as 2
        // before acting, then expect 3 or 1.
        server.respond("media/videodetail", "{\"errno\":0,\"data\":{\"node_info\":{\"node_id\":\"n1\","
                + "\"interact_info\":{\"comment_num\":2}}}}");
    }

    @After
    public void close() {
        // Closes the screens opened through Screens and signs out again, so a user signed in
        // during one test does not reach the next.
        Screens.closeAll();
        SapiAccountManager.getInstance().logout();
        UserEntity.get().logout();
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due. It does not
        // wait in real time, which is why pause also sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void login() {
        // Signs in on both the account manager and the app's user entity. The logged-out tests
        // leave both signed out and sign in through the login page instead.
        SapiAccountManager.getInstance().signIn("alice");
        UserEntity.get().login();
    }

    /** The episode page on screen. */
    private View page() {
        return DramaVideoDetailActivityTest.currentPage(activity);
    }

    /** Opens the episode and taps the comment entry under the video; the panel that opens. */
    private Dialog openComments() {
        // The scheme router starts the detail activity on the application, so the intent is taken
        // from the application's started list and then started through Screens.
        new SchemeBuilder("bddrama://video/detail?drama_id=d1&episode_id=e1").launch(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Screens.start(DramaVideoDetailActivity.class, intent).get();
        // Waits until the page is bound and media/videodetail has been asked for, so the count
        // under the video comes from that answer before the tap.
        FakeApiServer.await(() -> page() != null && !server.calls("media/videodetail").isEmpty());
        idle(100);
        page().findViewById(R.id.detail_bottom_comment_text).performClick();
        // The panel is a Dialog, so it is the latest dialog Robolectric saw; if the tap opened
        // none, this is null and the next line fails.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        // Returns only once the list is visible, which needs a comment/list answer with rows.
        // Loads that fail or come back empty use openCommentsExpectingNoList instead.
        FakeApiServer.await(() -> list(panel).getVisibility() == View.VISIBLE);
        return panel;
    }

    private static RecyclerView list(Dialog panel) {
        return panel.findViewById(R.id.comment_list);
    }

    /** The row of the list that shows this user's comment. */
    private static View row(Dialog panel, String name) {
        return row(panel, R.id.user_uname, name);
    }

    /** The row of the list whose view of this id shows the text. */
    private static View row(Dialog panel, int id, String text) {
        RecyclerView list = list(panel);
        // While the loading, error or empty view stands in for the list, no row can match, so null
        // comes back at once.
        if (list.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Measures and lays out the list by hand at exactly 1080 by 5000 pixels, so that rows for
        // the adapter's current data are bound before the search. Without this step, rows added or
        // removed since the last pass would be missed or still found. The tall height lets a short
        // list bind all its rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // Only attached children are searched, so a row outside the laid-out height is not found.
        // The first matching row is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(id);
            if (shown != null && text.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // Fails with a ClassCastException if the view is not a TextView, and with a
        // NullPointerException if the row lacks the id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Gives 100 ms of looper time first, so a fragment committed by the last tap is attached.
        // Returns the first added fragment of the type, or null if there is none.
        idle(100);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void pause(long millis) {
        try {
            // Sleeps in real time and then advances the looper by the same amount, for checks that
            // read the wall clock as well as for posted tasks. An interrupt ends the sleep early,
            // and the flag is set again so the caller can still see it.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle(millis);
    }

    private static void signInOnTheLoginPage(String name) {
        // Takes the latest AlertDialog as the login page shown to a signed-out user. Its first
        // EditText is the account field, and the positive button signs in.
        android.app.AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no login page", page);
        assertTrue(page.isShowing());
        EditText account = Screens.find(page.getWindow().getDecorView(), EditText.class);
        account.setText(name);
        page.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the sign-in reach the action that was waiting for it.
        idle(100);
    }

    /** Types in the comment input and taps send. */
    private CommentInputDialog write(String content) {
        // The input must already be open, opened by a tap on comment_label or on the emoji button.
        // Otherwise this assertion fails.
        CommentInputDialog input = fragment(CommentInputDialog.class);
        assertNotNull(input);
        EditText field = input.getDialog().findViewById(R.id.detail_add_comment_edittext);
        field.setText(content);
        // Typing takes a moment: a tap within 1.2 s (wall clock) of the last one is dropped.
        pause(1250);
        // Sending is asynchronous: callers wait on server.calls to see the request.
        input.getDialog().findViewById(R.id.publish_btn).performClick();
        return input;
    }

    /** Whether the episode page logged this click (its statistics stand-in writes events to the log). */
    private static boolean logged(String value) {
        // Wrapping the value in quotes makes it match only a whole JSON string in the message, not
        // part of a longer one.
        return org.robolectric.shadows.ShadowLog.getLogsForTag("UBC").stream()
                .anyMatch(log -> log.msg.contains("\"" + value + "\""));
    }

    private String commentCountUnderTheVideo() {
        // The bottom bar's comment entry shows the episode's comment count as its text.
        return ((TextView) page().findViewById(R.id.detail_bottom_comment_text)).getText().toString();
    }

    // The jobs

    @Test
    public void theCommentEntryUnderTheVideoOpensTheEpisodesComments() {
        // c1 has three likes and is someone else's; c2 is marked is_self, so only its row should
        // offer delete.
        server.respond("comment/list", thread(true,
                comment("c1", "bob", "great show", "\"like_count\":3"),
                comment("c2", "carol", "so so", "\"is_self\":true")));
        Dialog panel = openComments();
        FakeApiServer.Call call = server.calls("comment/list").get(0);
        // The first page is asked for with pn 1 and the episode's thread t1.
        assertEquals("t1", call.form.get("thread_id"));
        assertEquals("1", call.form.get("pn"));

        View bob = row(panel, "bob");
        assertEquals("great show", text(bob, R.id.content));
        assertEquals("3", text(bob, R.id.like_count));
        assertEquals(View.GONE, bob.findViewById(R.id.delete_btn).getVisibility());
        assertEquals(View.VISIBLE, row(panel, "carol").findViewById(R.id.delete_btn).getVisibility());
        // Opening and listing alone must log no comment_submit.
        assertFalse(logged("comment_submit"));
    }

    @Test
    public void aWrittenCommentIsPostedAndComesOnTop() {
        login();
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        server.respond("comment/add", "{\"errno\":0,\"data\":{\"comment\":"
                + comment("c9", "alice", "my view", "\"is_self\":true") + "}}");
        Dialog panel = openComments();
        // 2 is comment_num from the media/videodetail answer in setUp.
        assertEquals("2", commentCountUnderTheVideo());

        // A tap on the label opens the input fragment that write fills.
        panel.findViewById(R.id.comment_label).performClick();
        CommentInputDialog input = write("my view");
        FakeApiServer.await(() -> !server.calls("comment/add").isEmpty());
        FakeApiServer.Call add = server.calls("comment/add").get(0);
        assertEquals("t1", add.form.get("thread_id"));
        assertEquals("my view", add.form.get("content"));
        // is_reply 0 marks a top-level comment; the replies test expects 1 for an answer to a
        // comment.
        assertEquals("0", add.form.get("is_reply"));
        FakeApiServer.await(() -> row(panel, "alice") != null);

        assertEquals("my view", text(row(panel, "alice"), R.id.content));
        RecyclerView list = list(panel);
        // Child 0 is the topmost laid-out row, so this checks that the new comment was put ahead
        // of bob's, not appended.
        assertEquals("alice", text(list.getChildAt(0), R.id.user_uname));
        // A successful post closes the input.
        assertFalse(input.isAdded());
        // The count goes from 2 to 3 with no new media/videodetail answer scripted.
        assertEquals("3", commentCountUnderTheVideo());
        assertTrue(logged("comment_submit"));
    }

    @Test
    public void aLikeIsSentAndCountedAndASecondTapTakesItBack() {
        login();
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "\"like_count\":3")));
        server.respond("comment/like", "{\"errno\":0}");
        Dialog panel = openComments();

        // like_parent is the tappable area around the like icon and count.
        row(panel, "bob").findViewById(R.id.like_parent).performClick();
        FakeApiServer.await(() -> server.calls("comment/like").size() == 1);
        FakeApiServer.Call like = server.calls("comment/like").get(0);
        assertEquals("c1", like.form.get("reply_id"));
        assertEquals("like", like.form.get("type"));
        // The count shows 4, that is 3 + 1. The like answer is only errno 0 with no count, so the
        // count is derived locally.
        assertEquals("4", text(row(panel, "bob"), R.id.like_count));
        assertTrue(logged("comment_like"));

        // A second tap on the same row sends unlike and takes the count back from 4 to 3.
        row(panel, "bob").findViewById(R.id.like_parent).performClick();
        FakeApiServer.await(() -> server.calls("comment/like").size() == 2);
        assertEquals("unlike", server.calls("comment/like").get(1).form.get("type"));
        assertEquals("3", text(row(panel, "bob"), R.id.like_count));
    }

    @Test
    public void theUserDeletesTheirOwnCommentAfterConfirming() {
        login();
        server.respond("comment/list", thread(true,
                comment("c1", "bob", "great show", ""),
                comment("c2", "alice", "mine", "\"is_self\":true")));
        server.respond("comment/delete", "{\"errno\":0}");
        Dialog panel = openComments();

        row(panel, "alice").findViewById(R.id.delete_btn).performClick();
        // The confirmation is the newest dialog, and view_dialog_right is the button that
        // confirms. The delete request is only sent after that tap.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.view_dialog_right).performClick();
        FakeApiServer.await(() -> !server.calls("comment/delete").isEmpty());
        FakeApiServer.Call delete = server.calls("comment/delete").get(0);
        assertEquals("t1", delete.form.get("thread_id"));
        assertEquals("c2", delete.form.get("reply_id"));
        FakeApiServer.await(() -> row(panel, "alice") == null);
        assertNotNull(row(panel, "bob"));
        // The count under the video drops from 2 to 1.
        assertEquals("1", commentCountUnderTheVideo());
    }

    @Test
    public void deletingTheOlderOfTwoPostedCommentsTakesOutThatOne() {
        login();
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        server.respond("comment/delete", "{\"errno\":0}");
        Dialog panel = openComments();
        // Posts c8 and then c9, scripting the comment/add answer before each so every post returns
        // its own id. Both rows are alice's, so they are found by content.
        for (String id : new String[]{"c8", "c9"}) {
            server.respond("comment/add", "{\"errno\":0,\"data\":{\"comment\":"
                    + comment(id, "alice", "post " + id, "\"is_self\":true") + "}}");
            panel.findViewById(R.id.comment_label).performClick();
            write("post " + id);
            FakeApiServer.await(() -> row(panel, R.id.content, "post " + id) != null);
        }

        // Lets real and looper time pass after the second post before the delete tap.
        pause(1250);
        row(panel, R.id.content, "post c8").findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_right).performClick();
        FakeApiServer.await(() -> !server.calls("comment/delete").isEmpty());
        // The request must carry c8, the id of the row that was tapped, even though c9 is the
        // newer row.
        assertEquals("c8", server.calls("comment/delete").get(0).form.get("reply_id"));
        FakeApiServer.await(() -> row(panel, R.id.content, "post c8") == null);
        assertNotNull(row(panel, R.id.content, "post c9"));
    }

    @Test
    public void aTapOnACommentOpensItsRepliesWhereAReplyIsPosted() {
        login();
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "\"reply_count\":1")));
        // The detail answer gives c1 as the head and dave's r1 as its one reply; is_over true
        // leaves no further page.
        server.respond("comment/detail", "{\"errno\":0,\"data\":{\"thread_id\":\"t1\",\"reply_id\":\"c1\",\"is_over\":true,"
                + "\"detail\":" + comment("c1", "bob", "great show", "") + ","
                + "\"list\":[" + comment("r1", "dave", "agreed", "") + "]}}");
        server.respond("comment/add", "{\"errno\":0,\"data\":{\"comment\":"
                + comment("r2", "alice", "me too", "\"is_self\":true") + "}}");
        Dialog panel = openComments();

        // A tap on the content, not on the name or avatar, opens the replies of c1.
        row(panel, "bob").findViewById(R.id.content).performClick();
        FakeApiServer.await(() -> !server.calls("comment/detail").isEmpty());
        assertEquals("c1", server.calls("comment/detail").get(0).form.get("reply_id"));
        Dialog replies = ShadowDialog.getLatestDialog();
        // The replies open in a second dialog over the panel, which stays showing.
        assertTrue(replies != panel && replies.isShowing());
        FakeApiServer.await(() -> list(replies).getVisibility() == View.VISIBLE);
        assertNotNull(row(replies, "dave"));
        // The label of the replies' input carries bob's name, the author being answered.
        assertEquals("回复bob:", ((TextView) replies.findViewById(R.id.comment_label)).getText().toString());

        replies.findViewById(R.id.comment_label).performClick();
        write("me too");
        FakeApiServer.await(() -> !server.calls("comment/add").isEmpty());
        FakeApiServer.Call add = server.calls("comment/add").get(0);
        // A reply carries the parent comment's reply_id, c1, with is_reply 1.
        assertEquals("c1", add.form.get("reply_id"));
        assertEquals("1", add.form.get("is_reply"));
        FakeApiServer.await(() -> row(replies, "alice") != null);
        // The reply also shows under the comment in the list behind.
        View bob = row(panel, "bob");
        // child_comment_1 is the row's first reply preview.
        assertTrue(text(bob, R.id.child_comment_1).contains("me too"));
    }

    @Test
    public void deletingOwnHotReplyTakesOutThatReplyAndNotAnother() {
        login();
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "\"reply_count\":2")));
        // alice's r3 comes only in hot_list and dave's r1 only in list, so the delete has to find
        // and remove the reply in the hot section.
        server.respond("comment/detail", "{\"errno\":0,\"data\":{\"thread_id\":\"t1\",\"reply_id\":\"c1\",\"is_over\":true,"
                + "\"detail\":" + comment("c1", "bob", "great show", "") + ","
                + "\"hot_list\":[" + comment("r3", "alice", "mine", "\"is_self\":true") + "],"
                + "\"list\":[" + comment("r1", "dave", "agreed", "") + "]}}");
        server.respond("comment/delete", "{\"errno\":0}");
        Dialog panel = openComments();
        row(panel, "bob").findViewById(R.id.content).performClick();
        // The replies dialog is taken only once it has replaced the panel as the latest dialog.
        FakeApiServer.await(() -> ShadowDialog.getLatestDialog() != panel);
        Dialog replies = ShadowDialog.getLatestDialog();
        FakeApiServer.await(() -> row(replies, "alice") != null);

        row(replies, "alice").findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_right).performClick();
        FakeApiServer.await(() -> !server.calls("comment/delete").isEmpty());
        // The request names r3, the tapped reply, not r1 or the head c1.
        assertEquals("r3", server.calls("comment/delete").get(0).form.get("reply_id"));
        FakeApiServer.await(() -> row(replies, "alice") == null);
        assertNotNull(row(replies, "dave"));
    }

    @Test
    public void aLongPressOpensTheMenuWhoseRowsKeepItsDarkBackground() {
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        Dialog panel = openComments();
        row(panel, "bob").findViewById(R.id.content).performLongClick();
        // The long press menu is the latest dialog, and the first itemText in it is the reply
        // item.
        TextView reply = ShadowDialog.getLatestDialog().findViewById(R.id.itemText);
        assertEquals("回复", reply.getText().toString());
        // The cast fails unless the row's background is a plain ColorDrawable, whose colour must
        // equal the dialog's normal background.
        assertEquals(activity.getColor(R.color.dialog_common_bg_normal), ((ColorDrawable) reply.getBackground()).getColor());
    }

    @Test
    public void aTapOnACommentersAvatarFollowsTheirLinkThroughTheAppsRouter() {
        server.respond("comment/list", thread(true,
                comment("c1", "bob", "great show", "\"user_cmd\":\"bddrama://drama/detail?drama_id=d9\"")));
        Dialog panel = openComments();
        // Drops activities started while opening, so the next started activity is the avatar's
        // target.
        shadowOf(activity).clearNextStartedActivities();

        row(panel, "bob").findViewById(R.id.user_avatar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // bob's user_cmd, a drama detail link with drama_id d9, is routed to DramaDetailActivity
        // with the id as an extra.
        assertEquals(com.baidu.drama.app.dramadetail.DramaDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("d9", next.getStringExtra("drama_id"));
        assertFalse(logged("comment_like"));
    }

    // Loading: pages, failure, empty

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastOne() {
        Dialog panel = openAFullFirstPage();
        RecyclerView list = list(panel);
        assertEquals(1, server.calls("comment/list").size());

        // The second page holds one comment with is_over true, which makes it the last page.
        server.respond("comment/list", thread(true, comment("c20", "last", "the last one", "")));
        // Position PAGE_SIZE lies past the last comment of the first page. The adapter holds
        // PAGE_SIZE + 1 items there, and scrolling to it asks for the next page.
        list.scrollToPosition(CommentDialog.PAGE_SIZE);
        idle(200);
        FakeApiServer.await(() -> server.calls("comment/list").size() == 2);
        assertEquals("2", server.calls("comment/list").get(1).form.get("pn"));
        // PAGE_SIZE + 2 counts the PAGE_SIZE first comments, the one new comment and the one extra
        // item.
        FakeApiServer.await(() -> list.getAdapter().getItemCount() == CommentDialog.PAGE_SIZE + 2);
        list.scrollToPosition(CommentDialog.PAGE_SIZE + 1);
        idle(200);
        assertNotNull(row(panel, "last"));
        // Scrolling to the end again after the last page must not ask again, so after 500 ms there
        // are still two calls.
        list.scrollToPosition(CommentDialog.PAGE_SIZE + 1);
        idle(500);
        assertEquals(2, server.calls("comment/list").size());
    }

    @Test
    public void aFailedNextPageKeepsTheListAndScrollingAgainAsksForItAgain() {
        Dialog panel = openAFullFirstPage();
        RecyclerView list = list(panel);

        // errno 1 makes the second page fail while the first page stays scripted.
        server.respond("comment/list", "{\"errno\":1,\"errmsg\":\"busy\"}");
        list.scrollToPosition(CommentDialog.PAGE_SIZE);
        idle(200);
        // Scrolls on until the failure has come back and a scroll asks again.
        FakeApiServer.await(() -> {
            list.scrollBy(0, -1);
            // The three calls are the first page, the failed second page and the repeat.
            return server.calls("comment/list").size() == 3;
        });
        assertEquals("2", server.calls("comment/list").get(2).form.get("pn"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.error_view).getVisibility());
        // Only the PAGE_SIZE first comments and the extra item remain.
        assertEquals(CommentDialog.PAGE_SIZE + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryLoadsAgain() {
        // With no comment/list answer scripted, the load fails and the error view shows.
        Dialog panel = openCommentsExpectingNoList();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.error_view).getVisibility());

        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        // errorview_clickreload asks for the list again and now gets bob's comment.
        panel.findViewById(R.id.errorview_clickreload).performClick();
        FakeApiServer.await(() -> row(panel, "bob") != null);
        assertEquals(View.GONE, panel.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void anEpisodeWithoutCommentsShowsTheEmptyView() {
        // An answer with no comments and is_over true.
        server.respond("comment/list", thread(true));
        Dialog panel = openCommentsExpectingNoList();
        FakeApiServer.await(() -> panel.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(panel).getVisibility());
    }

    /** The comment panel open on a first page of PAGE_SIZE comments, with more to come. */
    private Dialog openAFullFirstPage() {
        // Exactly PAGE_SIZE comments with is_over false, so the panel expects another page.
        String[] first = new String[CommentDialog.PAGE_SIZE];
        for (int i = 0; i < first.length; i++) {
            first[i] = comment("c" + i, "user" + i, "comment " + i, "");
        }
        server.respond("comment/list", thread(false, first));
        Dialog panel = openComments();
        idle(200);
        return panel;
    }

    private Dialog openCommentsExpectingNoList() {
        // Same start as openComments but without the idle and without waiting for a visible list.
        // It returns once comment/list was asked for and the loading view is no longer visible,
        // whether an error or the empty view followed.
        new SchemeBuilder("bddrama://video/detail?drama_id=d1&episode_id=e1").launch(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Screens.start(DramaVideoDetailActivity.class, intent).get();
        FakeApiServer.await(() -> page() != null && !server.calls("media/videodetail").isEmpty());
        page().findViewById(R.id.detail_bottom_comment_text).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        FakeApiServer.await(() -> !server.calls("comment/list").isEmpty()
                && panel.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        return panel;
    }

    // Login before posting and liking; a refused post

    @Test
    public void postingWhileLoggedOutAsksForTheLoginThenPosts() {
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        server.respond("comment/add", "{\"errno\":0,\"data\":{\"comment\":"
                + comment("c9", "alice", "my view", "\"is_self\":true") + "}}");
        Dialog panel = openComments();
        panel.findViewById(R.id.comment_label).performClick();
        // The send tap while signed out makes no request; the post waits for the login.
        write("my view");
        idle(100);
        assertTrue(server.calls("comment/add").isEmpty());

        // Signing in on the login page goes on to send the same post with the typed text.
        signInOnTheLoginPage("alice");
        FakeApiServer.await(() -> !server.calls("comment/add").isEmpty());
        assertEquals("my view", server.calls("comment/add").get(0).form.get("content"));
        FakeApiServer.await(() -> row(panel, "alice") != null);
    }

    @Test
    public void likingWhileLoggedOutAsksForTheLoginThenLikes() {
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "\"like_count\":3")));
        server.respond("comment/like", "{\"errno\":0}");
        Dialog panel = openComments();
        row(panel, "bob").findViewById(R.id.like_parent).performClick();
        idle(100);
        assertTrue(server.calls("comment/like").isEmpty());
        // The count stays at 3 until the like is actually made after sign-in.
        assertEquals("3", text(row(panel, "bob"), R.id.like_count));

        signInOnTheLoginPage("alice");
        FakeApiServer.await(() -> !server.calls("comment/like").isEmpty());
        assertEquals("like", server.calls("comment/like").get(0).form.get("type"));
        assertEquals("4", text(row(panel, "bob"), R.id.like_count));
    }

    @Test
    public void aRefusedPostShowsTheReasonAndKeepsTheText() {
        login();
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        // A nonzero errno refuses the post and carries the reason in errmsg.
        server.respond("comment/add", "{\"errno\":7,\"errmsg\":\"slow down\"}");
        Dialog panel = openComments();
        panel.findViewById(R.id.comment_label).performClick();
        CommentInputDialog input = write("my view");
        // The server's errmsg is shown as a toast.
        FakeApiServer.await(() -> "slow down".equals(Screens.latestToast()));
        // The input stays open with the typed text kept, so the user can send again.
        assertTrue(input.isAdded());
        assertEquals("my view", ((EditText) input.getDialog().findViewById(R.id.detail_add_comment_edittext)).getText().toString());
        assertNull(row(panel, "alice"));
    }

    // The emoji panel

    @Test
    public void theEmojiButtonOpensThePanelAndAPickedEmojiIsWrittenIn() {
        login();
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        server.respond("comment/add", "{\"errno\":0,\"data\":{\"comment\":"
                + comment("c9", "alice", "[滑稽]", "\"is_self\":true") + "}}");
        Dialog panel = openComments();
        // The emoji button opens the same input fragment as the label, with its emoji panel shown.
        panel.findViewById(R.id.comment_expression).performClick();
        CommentInputDialog input = fragment(CommentInputDialog.class);
        assertNotNull(input);
        idle(500);
        View emotions = input.getDialog().findViewById(R.id.emotion_layout);
        assertEquals(View.VISIBLE, emotions.getVisibility());

        // The first GridView with an adapter under the emotion layout is the page of emojis.
        android.widget.GridView grid = Screens.find(emotions, android.widget.GridView.class, view -> view.getAdapter() != null);
        assertNotNull(grid);
        // Clicks position 0 with a null view and id 0, which picks the first emoji of that page.
        grid.performItemClick(null, 0, 0);
        EditText field = input.getDialog().findViewById(R.id.detail_add_comment_edittext);
        // The first emoji of the panel.
        assertEquals("[滑稽]", field.getText().toString());

        // As in write, time passes before the send tap.
        pause(1250);
        input.getDialog().findViewById(R.id.publish_btn).performClick();
        FakeApiServer.await(() -> !server.calls("comment/add").isEmpty());
        assertEquals("[滑稽]", server.calls("comment/add").get(0).form.get("content"));
    }

    @Test
    public void anEmojiPostedInANewSessionKeepsTheRecentOnesOfEarlierSessions() {
        login();
        // An earlier session saved [微笑] as recent; this process has read nothing yet.
        EmotionPrefs.saveEmotionString(RuntimeEnvironment.getApplication(), "[\"[微笑]\"]");
        // Clears the in-memory recent list, so the manager must read back what was saved.
        EmojiManager.clearRecentEmojis();
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        server.respond("comment/add", "{\"errno\":0,\"data\":{\"comment\":"
                + comment("c9", "alice", "[滑稽]", "\"is_self\":true") + "}}");
        Dialog panel = openComments();
        panel.findViewById(R.id.comment_label).performClick();
        write("[滑稽]");
        FakeApiServer.await(() -> !server.calls("comment/add").isEmpty());

        EmojiManager.clearRecentEmojis();
        // After another clear, the list read back is the saved one. It puts the new emoji ahead of
        // the earlier session's, so the clear drops only the in-memory copy and the post saved
        // both.
        assertEquals(Arrays.asList("[滑稽]", "[微笑]"), EmojiManager.getRecentEmojis());
    }

    // Pictures: the chooser and the browser, as far as they go here (the app's bridge takes no
    // picture uploads)

    @Test
    public void aChosenPictureShowsInTheInputAndTheBrowserTakesItOut() throws Exception {
        login();
        // The picture button needs storage permissions to open the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.respond("comment/list", thread(true, comment("c1", "bob", "great show", "")));
        Dialog panel = openComments();
        panel.findViewById(R.id.comment_label).performClick();
        CommentInputDialog input = fragment(CommentInputDialog.class);
        pause(1250);
        input.getDialog().findViewById(R.id.comment_iv_select_pic).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.pridatec.imagechooser.ImageChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // extra_max_selected 1 limits the choice to one picture.
        assertEquals(1, chooser.intent.getIntExtra("extra_max_selected", 0));

        // The chooser lists the device's pictures; a tap opens one in its browser, where it is
        // ticked and sent.
        android.content.ContentValues photo = new android.content.ContentValues();
        // Inserts a media store entry and then writes a real 640 by 480 PNG at the path the store
        // gives it. The chooser must then list exactly one picture.
        photo.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        photo.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
        java.io.File picture = new java.io.File(path(activity.getContentResolver().insert(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo)));
        picture.getParentFile().mkdirs();
        // ImageIO runs on the test JVM, so it can write the file without Android's encoders.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        // Marks external storage as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.app.Activity choose = Screens.start(com.pridatec.imagechooser.ImageChooseActivity.class, chooser.intent).get();
        android.widget.GridView photos = choose.findViewById(R.id.imageschooser_lv);
        FakeApiServer.await(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        photos.performItemClick(null, 0, 0);
        // The tap started the browser for result, and that intent is started here through Screens.
        android.app.Activity pictures = Screens.start(com.pridatec.imagechooser.ImageBrowseActivity.class,
                shadowOf(choose).getNextStartedActivityForResult().intent).get();
        // (its window stays hidden: Fresco's decoding of a local file needs native code)
        androidx.viewpager.widget.ViewPager pages = pictures.findViewById(R.id.imagechooser_vp);
        assertEquals(picture.getPath(), ((com.pridatec.imagechooser.PreviewPagerAdapter) pages.getAdapter()).getItem(0));
        // hasController shows the page was given an image request even though no decoding runs.
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) pages.getChildAt(0)).hasController());
        pictures.findViewById(R.id.imagechooser_selected).performClick();
        // Ticking the picture and sending finishes the chooser.
        pictures.findViewById(R.id.imagechooser_send).performClick();
        idle(100);
        assertTrue(choose.isFinishing());
        // The result goes back with an empty intent and the preview still shows, so the chosen
        // picture is not carried in the result data.
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent());
        idle(100);
        View preview = input.getDialog().findViewById(R.id.comment_iv_preview_frame);
        assertEquals(View.VISIBLE, preview.getVisibility());

        pause(1250);
        input.getDialog().findViewById(R.id.comment_iv_preview).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.pridatec.imagebrowser.ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("file://" + picture.getPath(), browse.getStringExtra("image_url"));
        com.pridatec.imagebrowser.ImageBrowserActivity browser =
                Screens.start(com.pridatec.imagebrowser.ImageBrowserActivity.class, browse).get();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.preview_photo_header).getVisibility());
        // Deleting in the browser clears the shared selection, which hides the preview in the
        // input.
        browser.findViewById(R.id.preview_photo_delete).performClick();
        idle(1000);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(0, com.pridatec.imagechooser.SelectedImages.getCount());
    }

    /** The file behind a media store entry. */
    private static String path(android.net.Uri media) {
        // Reads the DATA column of the entry, the file path the resolver holds for it.
        // Try-with-resources closes the cursor.
        try (android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(media, null, null, null, null)) {
            row.moveToFirst();
            return row.getString(row.getColumnIndex(android.provider.MediaStore.Images.Media.DATA));
        }
    }
}
