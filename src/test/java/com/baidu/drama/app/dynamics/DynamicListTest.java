/*
 * Opens another user's page through the author scheme, with the fake server answering its profile
 * and its dynamics list, then drives the Posts tab's cards and checks what they show, the intents
 * they start and the requests they send. Cards are built as JSON by dynamic() and wrapped into a
 * one-page answer by list(). openPostsTabAnswering registers both answers before the page is
 * built, because the page asks for them during setup. Praise tests sign in first, and the After
 * method signs out again. Started intents are popped one at a time from the application's queue,
 * so each test reads them in the order its taps started them.
 */
package com.baidu.drama.app.dynamics;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.dramadetail.DramaDetailActivity;
import com.baidu.drama.app.dynamics.detail.DynamicDetailActivity;
import com.baidu.drama.app.dynamics.detail.video.MiniVideoDetailActivity;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.MineActivity;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;
import com.pridatec.imagebrowser.MultiplePicturesBrowserActivity;
import com.pridatec.imagebrowser.PhoneImage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.baidu.drama.app.dramadetail.Screens.row;
import static com.baidu.drama.app.dramadetail.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dynamics list, a tab of a user's page: its cards, their praise, and what a tap on them opens. */
@RunWith(RobolectricTestRunner.class)
public class DynamicListTest {

    /**
     * Each test's requests land here: respond() sets the answer for a path, and calls() returns
     * the recorded requests with their form fields. A path with no answer set gets a 404, which
     * the video test below relies on.
     */
    @Rule
    public FakeApiServer server = new FakeApiServer();

    // the list's path starts with a slash, so it reaches the server as /api//user/dynamiclist
    static final String LIST_API = "/user/dynamiclist";

    /**
     * Profile of user u2 that is not the viewer's own page (is_self 0) and whose only tab is the
     * dynamics list, so the list is the tab the page shows.
     */
    static final String PROFILE = "{\"errno\":0,\"data\":{\"is_self\":0,\"uk\":\"u2\",\"name\":\"Ann Lee\","
            + "\"interact_info\":{\"fans_num\":1,\"follow_num\":1},\"constellation_info\":{},"
            + "\"follow_info\":{\"is_show\":1,\"is_fans\":0},"
            + "\"tab_info\":[{\"tab_id\":\"dynamiclist\",\"tab_name\":\"Posts\"}]}}";

    /**
     * Drama d1, shared by the episode and periphery cards.
     */
    static final String DRAMA = "\"drama_info\":{\"drama_id\":\"d1\",\"title\":\"Sea Story\"}";

    /**
     * Builds one list item of the given template. Every item gets thread_id "th-" plus its id,
     * five likes and is_like 0, which is why praise tests expect 5 to become 6 and the comment
     * test expects th-v1. The extra text is pasted inside dynamic_info right after like_info, so
     * it must be empty or start with a comma; for example ",\"play_info\":{...}" adds play_info
     * beside like_info.
     */
    static String dynamic(String tpl, String id, String content, String cmd, String extra) {
        return "{\"tpl_name\":\"" + tpl + "\",\"dynamic_info\":{\"id\":\"" + id + "\",\"thread_id\":\"th-" + id
                + "\",\"content\":\"" + content + "\",\"cmd\":\"" + cmd + "\","
                + "\"interact_info\":{\"like_count\":5,\"comment_count\":0},\"like_info\":{\"id\":\"" + id
                + "\",\"is_like\":0}" + extra + "}}";
    }

    /**
     * A plain text card whose cmd opens the dynamic detail for t1.
     */
    static final String TEXT = dynamic("dynamic_text", "t1", "Filming day one", "bddrama://textImage/detail?dt_id=t1", "");
    /**
     * A vertical video card; play_info carries the vid v1 that its praise request and its detail
     * intent send.
     */
    static final String VIDEO = dynamic("dynamic_video_vertical", "v1", "Rehearsal clip", "bddrama://miniVideo/detail?vid=v1",
            ",\"play_info\":{\"vid\":\"v1\",\"duration\":30}");
    /**
     * An episode card; the list shows its order string and title joined by two spaces, as in "EP3
     * The storm".
     */
    static final String EPISODE = dynamic("dynamic_episode", "e1", "New episode", "bddrama://video/detail?episode_id=e1",
            "," + DRAMA + ",\"episode_info\":{\"drama_id\":\"d1\",\"episode_id\":\"e1\",\"episode_order_str\":\"EP3\",\"title\":\"The storm\"}");
    /**
     * A periphery card of drama d1; the list shows its title after a label, as the first test
     * checks.
     */
    static final String PERIPHERY = dynamic("dynamic_periphery", "p1", "Extras are out", "bddrama://video/detail?episode_id=p1",
            "," + DRAMA + ",\"periphery_info\":{\"drama_id\":\"d1\",\"video_type\":1,\"periphery_id\":\"p1\",\"title\":\"Making of\"}");

    /**
     * Wraps the items in a one-page answer: has_more 0 stops paging, cursor c1 is what a next page
     * would send, and user_info names the author that the video detail shows. With no items the
     * list array is empty.
     */
    static String list(String... items) {
        return "{\"errno\":0,\"data\":{\"has_more\":0,\"cursor\":\"c1\",\"user_info\":{\"uk\":\"u2\",\"name\":\"Ann Lee\"},"
                + "\"list\":[" + String.join(",", items) + "]}}";
    }

    /**
     * Signs out after each test so that a sign-in done for praise does not carry into the next
     * test; UserEntity is asked again right after, as the tests also do after signing in.
     */
    @After
    public void logout() {
        SapiAccountManager.getInstance().logout();
        UserEntity.get().isLogin();
    }

    /**
     * Opens the tab with a one-page list of the given items.
     */
    private View openPostsTab(String... items) {
        return openPostsTabAnswering(list(items));
    }

    /**
     * The answers must be set before launching, because building the page with setup() sends the
     * profile and list requests. The scheme has to resolve to MineActivity, which is then built
     * from that same intent carrying uk u2. The decor view is returned so the finders can search
     * the whole window.
     */
    private View openPostsTabAnswering(String listJson) {
        server.respond("user/profile", PROFILE).respond(LIST_API, listJson);
        SchemeLauncher.launchScheme(Application.get(), "bddrama://author/my?uk=u2");
        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), intent.getComponent().getClassName());
        MineActivity page = Robolectric.buildActivity(MineActivity.class, intent).setup().get();
        return page.getWindow().getDecorView();
    }

    /**
     * Pops the next started activity, so each intent can be read only once, in the order it was
     * started.
     */
    private static Intent nextStarted() {
        return shadowOf(Application.get()).getNextStartedActivity();
    }

    /**
     * The tall screen gives the list room to lay out all three cards, so each of them can be
     * found. The list request must also have carried the page's uk.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void aUsersPostsTabListsEachKindOfDynamicAndOpensOne() {
        View root = openPostsTab(PERIPHERY, EPISODE, TEXT);

        shown(root, "EP3  The storm");
        shown(root, "花絮  Making of");
        row(shown(root, "Filming day one")).performClick();
        Intent detail = nextStarted();
        assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("t1", detail.getStringExtra("dt_id"));
        assertEquals("u2", server.calls(LIST_API).get(0).form.get("uk"));
    }

    /**
     * The count goes from 5 to 6 as soon as the tap is handled, before any answer arrives. The
     * request goes out off the main thread, so it is awaited; op_type 1 marks a praise of dynamic
     * t1.
     */
    @Test
    public void praisingADynamicSendsItAndCountsIt() {
        SapiAccountManager.getInstance().signIn("13800000000");
        UserEntity.get().isLogin();
        server.respond("interact/dynamicLike", "{\"errno\":0}");
        View root = openPostsTab(TEXT);

        View card = row(shown(root, "Filming day one"));
        TextView count = card.findViewById(R.id.detail_praise_text);
        assertEquals("5", count.getText().toString());
        card.findViewById(R.id.detail_praise_container).performClick();
        assertEquals("6", count.getText().toString());
        FakeApiServer.await(() -> !server.calls("interact/dynamicLike").isEmpty());
        assertEquals("1", server.calls("interact/dynamicLike").get(0).form.get("op_type"));
        assertEquals("t1", server.calls("interact/dynamicLike").get(0).form.get("dynamic_id"));
    }

    /**
     * No answer is set for the video and episode praise paths, so they get 404. The test checks
     * only what was sent: vid for the video card, id for the episode card, and nothing on the
     * dynamic path.
     */
    @Test
    public void eachKindOfCardPraisesThroughItsOwnRequest() {
        SapiAccountManager.getInstance().signIn("13800000000");
        UserEntity.get().isLogin();
        View root = openPostsTab(VIDEO, EPISODE);

        row(shown(root, "Rehearsal clip")).findViewById(R.id.detail_praise_container).performClick();
        row(shown(root, "New episode")).findViewById(R.id.detail_praise_container).performClick();
        FakeApiServer.await(() -> !server.calls("interact/videoLike").isEmpty() && !server.calls("interact/episodeLike").isEmpty());
        assertEquals("v1", server.calls("interact/videoLike").get(0).form.get("vid"));
        assertEquals("e1", server.calls("interact/episodeLike").get(0).form.get("id"));
        assertTrue(server.calls("interact/dynamicLike").isEmpty());
    }

    /**
     * An answer with errno 1 counts as refused. The toast uses a custom view, so its text is read
     * from toast_text, and the wait polls until that text is the praise-failed string.
     */
    @Test
    public void aRefusedPraiseSaysSo() {
        SapiAccountManager.getInstance().signIn("13800000000");
        UserEntity.get().isLogin();
        server.respond("interact/dynamicLike", "{\"errno\":1}");
        View root = openPostsTab(TEXT);

        row(shown(root, "Filming day one")).findViewById(R.id.detail_praise_container).performClick();
        String failed = Application.get().getString(R.string.land_video_praise_fail);
        FakeApiServer.await(() -> ShadowToast.getLatestToast() != null && failed.equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString()));
    }

    /**
     * Nothing answers media/commonVideoDetail here, so everything the detail shows must come from
     * the list. The intent carries the vid and a prepage of my_other, and the author name comes
     * from the list's user_info.
     */
    @Test
    public void aVideoCardOpensTheMiniVideoWithTheListsDataWhileTheServerIsSilent() {
        View root = openPostsTab(VIDEO);

        row(shown(root, "Rehearsal clip")).performClick();
        Intent video = nextStarted();
        assertEquals(MiniVideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v1", video.getStringExtra("vid"));
        assertEquals("my_other", video.getStringExtra("prepage"));

        MiniVideoDetailActivity detail = Robolectric.buildActivity(MiniVideoDetailActivity.class, video).setup().get();
        View page = detail.getWindow().getDecorView();
        shown(page, "@Ann Lee");
        shown(page, "Rehearsal clip");
        // the page's own refresh of the video gets no answer (404): the list's data stays
        FakeApiServer.await(() -> !server.calls("media/commonVideoDetail").isEmpty());
        // Checked again after the request has gone out, to show that the failed refresh leaves the
        // author in place.
        shown(page, "@Ann Lee");
    }

    /**
     * The episode intent carries its episode_id and a linkage string that starts with
     * dynamicEpisode.
     */
    @Test
    public void anEpisodeCardOpensTheEpisodeWithItsLinkage() {
        View root = openPostsTab(EPISODE);

        row(shown(root, "EP3  The storm")).performClick();
        Intent episode = nextStarted();
        assertEquals(DramaVideoDetailActivity.class.getName(), episode.getComponent().getClassName());
        assertEquals("e1", episode.getStringExtra("episode_id"));
        assertTrue(episode.getStringExtra("key_data_linkage").startsWith("dynamicEpisode:"));
    }

    /**
     * On a page that is not the viewer's own (is_self 0), an empty list shows the
     * dynamic_tab_empty_other text.
     */
    @Test
    public void anEmptyListSaysTheUserHasNoPosts() {
        View root = openPostsTab();
        shown(root, Application.get().getString(R.string.dynamic_tab_empty_other));
    }

    /**
     * Both image URLs point at the loopback address. The card adds its image views asynchronously,
     * so the test waits for two before tapping the second. The browser gets position 1 and the
     * whole image list, and index 1 of that list holds b.jpg, the full picture rather than its
     * thumb.
     */
    @Test
    public void tappingAnImageOfACardOpensTheBrowserAtThatImage() {
        View root = openPostsTab(dynamic("dynamic_text_image", "g1", "Set photos", "bddrama://textImage/detail?dt_id=g1",
                ",\"image_list\":[{\"pic_url\":\"http://127.0.0.1/a.jpg\",\"pic_url_thumb\":\"http://127.0.0.1/a_s.jpg\"},"
                        + "{\"pic_url\":\"http://127.0.0.1/b.jpg\",\"pic_url_thumb\":\"http://127.0.0.1/b_s.jpg\"}]"));

        View card = row(shown(root, "Set photos"));
        FakeApiServer.await(() -> DynamicDetailActivityTest.images(card).size() == 2);
        DynamicDetailActivityTest.images(card).get(1).performClick();
        Intent browser = nextStarted();
        assertEquals(MultiplePicturesBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(1, browser.getIntExtra("position", -1));
        assertEquals("http://127.0.0.1/b.jpg", ((PhoneImage) ((List<?>) browser.getSerializableExtra("images")).get(1)).imageUrl);
    }

    /**
     * The detail's answers are borrowed from DynamicDetailActivityTest. A praise given on the
     * detail must raise the list card's count from 5 to 6 without reloading the list, and the wait
     * covers the time it takes for the update to reach the card.
     */
    @Test
    public void aPraiseGivenOnTheDetailShowsOnTheListsCard() {
        SapiAccountManager.getInstance().signIn("13800000000");
        UserEntity.get().isLogin();
        server.respond("media/dynamicDetail", DynamicDetailActivityTest.DETAIL)
                .respond("comment/list", DynamicDetailActivityTest.COMMENTS)
                .respond("interact/dynamicLike", "{\"errno\":0}");
        View root = openPostsTab(TEXT);
        View card = row(shown(root, "Filming day one"));
        TextView count = card.findViewById(R.id.detail_praise_text);
        assertEquals("5", count.getText().toString());

        card.performClick();
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, nextStarted()).setup().get();
        shown(detail.getWindow().getDecorView(), "Great shot");
        detail.findViewById(R.id.detail_praise_container).performClick();
        FakeApiServer.await(() -> "6".contentEquals(count.getText()));
    }

    /**
     * A comment tap on a text card opens the detail with fromComment set. On a video card it sends
     * thread_id th-v1 and asks the video page to open the comment input.
     */
    @Test
    public void aCommentTapOpensTheDetailReadyForAComment() {
        View root = openPostsTab(TEXT, VIDEO);

        row(shown(root, "Filming day one")).findViewById(R.id.detail_comment_container).performClick();
        assertTrue(nextStarted().getBooleanExtra("fromComment", false));
        row(shown(root, "Rehearsal clip")).findViewById(R.id.detail_comment_container).performClick();
        Intent video = nextStarted();
        assertEquals("th-v1", video.getStringExtra("thread_id"));
        assertTrue(video.getBooleanExtra("key_auto_invoke_comment_input", false));
    }

    /**
     * The first request sends an empty cursor and the next sends c1, taken from the first answer;
     * the wait is for at least two calls because more pages may follow.
     */
    @Test
    public void theListAsksForItsNextPageFromTheCursor() {
        // every page says there is more after cursor c1
        View root = openPostsTabAnswering(list(TEXT).replace("\"has_more\":0", "\"has_more\":1"));

        shown(root, "Filming day one");
        FakeApiServer.await(() -> server.calls(LIST_API).size() >= 2);
        assertEquals("", server.calls(LIST_API).get(0).form.get("cursor"));
        assertEquals("c1", server.calls(LIST_API).get(1).form.get("cursor"));
    }

    /**
     * target_list turns the key "Sea Story" into the text's single ClickableSpan, covering exactly
     * that phrase; calling its onClick opens drama d1.
     */
    @Test
    public void aLinkedNameInTheTextOpensItsTargetAndTheRestOfTheTextOpensTheDynamic() {
        View root = openPostsTab(dynamic("dynamic_text", "t1", "Watch Sea Story now", "bddrama://textImage/detail?dt_id=t1",
                ",\"target_list\":[{\"key\":\"Sea Story\",\"cmd\":\"bddrama://drama/detail?drama_id=d1\"}]"));
        TextView text = shown(root, "Watch Sea Story now");

        Spanned shownText = (Spanned) text.getText();
        ClickableSpan[] links = shownText.getSpans(0, shownText.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("Sea Story", shownText.subSequence(shownText.getSpanStart(links[0]), shownText.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        Intent drama = nextStarted();
        assertEquals(DramaDetailActivity.class.getName(), drama.getComponent().getClassName());
        assertEquals("d1", drama.getStringExtra("drama_id"));

        // a finger lifted over the text where no link is
        long now = SystemClock.uptimeMillis();
        // The up event at (1, 1) falls on the start of the text, outside the link, so it is taken
        // as a tap on the card and opens dynamic t1.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("t1", nextStarted().getStringExtra("dt_id"));
    }
}
