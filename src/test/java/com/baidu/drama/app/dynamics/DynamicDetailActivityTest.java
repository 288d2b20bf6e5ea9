/*
 * Checks DynamicDetailActivity, the text and image post page, under Robolectric against
 * FakeApiServer. Most tests open it through the scheme via open(), which asserts that the scheme
 * resolves to this activity and builds it from the started intent; two build it directly with the
 * fromComment extra. The detail answer supplies the thread id used for the comment request, the
 * author's link and the praise target, so the DETAIL and COMMENTS constants must agree on those
 * ids. Failure cases leave a path unanswered or answer it with an error and wait for the retry
 * view.
 */
package com.baidu.drama.app.dynamics;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.Application;
import com.baidu.drama.app.dynamics.detail.DynamicDetailActivity;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.my.MineActivity;
import com.baidu.drama.app.scheme.launcher.SchemeLauncher;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.SapiAccountManager;
import com.pridatec.dialog.CommentInputDialog;
import com.pridatec.imagebrowser.MultiplePicturesBrowserActivity;
import com.pridatec.imagebrowser.PhoneImage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.baidu.drama.app.dramadetail.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text and image detail of a dynamic, opened by its scheme: the post, its comments, its praise. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    @Rule
    public FakeApiServer server = new FakeApiServer();

    /**
     * The post t1 with thread th1, an author whose cmd opens the user page for u1, five likes, one
     * comment and is_like 0, so a first praise adds one.
     */
    static final String DETAIL = "{\"errno\":0,\"data\":{\"tpl_name\":\"dynamic_text_image\","
            + "\"author_info\":{\"uk\":\"u1\",\"name\":\"Ann Lee\",\"cmd\":\"bddrama://author/my?uk=u1\"},"
            + "\"dynamic_info\":{\"id\":\"t1\",\"thread_id\":\"th1\",\"content\":\"Filming day one\","
            + "\"publish_time_str\":\"2 hours ago\",\"interact_info\":{\"like_count\":5,\"comment_count\":1},"
            + "\"like_info\":{\"id\":\"t1\",\"is_like\":0}}}}";
    /**
     * One comment on th1; its comment_count matches the one in DETAIL.
     */
    static final String COMMENTS = "{\"errno\":0,\"data\":{\"thread_id\":\"th1\",\"comment_count\":1,"
            + "\"list\":[{\"reply_id\":\"r1\",\"uname\":\"Bo\",\"content\":\"Great shot\"}]}}";

    @After
    public void logout() {
        // Signs out after each test so the signed-in praise test leaves no account behind.
        SapiAccountManager.getInstance().logout();
        UserEntity.get().isLogin();
    }

    private DynamicDetailActivity open(String uri) {
        SchemeLauncher.launchScheme(Application.get(), uri);
        Intent intent = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the scheme produced, so the dt_id the activity reads comes from
        // the scheme's query string.
        return Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
    }

    @Test
    public void schemeOpensTheDynamicWithItsAuthorAndComments() {
        server.respond("media/dynamicDetail", DETAIL).respond("comment/list", COMMENTS);
        DynamicDetailActivity activity = open("bddrama://textImage/detail?dt_id=t1");

        View root = activity.getWindow().getDecorView();
        shown(root, "Filming day one");
        shown(root, "Ann Lee");
        shown(root, "Great shot");
        // dt_id comes from the scheme, while thread_id for the comments comes from the detail
        // answer, so the comment request is only sent after the detail has loaded.
        assertEquals("t1", server.calls("media/dynamicDetail").get(0).form.get("dt_id"));
        assertEquals("th1", server.calls("comment/list").get(0).form.get("thread_id"));
    }

    @Test
    public void praisingTheDynamicSendsItAndCountsIt() {
        // Praising needs a signed-in user; isLogin() is called right after sign-in, as in the
        // sign-out after each test.
        SapiAccountManager.getInstance().signIn("13800000000");
        UserEntity.get().isLogin();
        server.respond("media/dynamicDetail", DETAIL).respond("comment/list", COMMENTS)
                .respond("interact/dynamicLike", "{\"errno\":0}");
        DynamicDetailActivity activity = open("bddrama://textImage/detail?dt_id=t1");
        View root = activity.getWindow().getDecorView();
        shown(root, "Filming day one");

        TextView count = activity.findViewById(R.id.detail_praise_text);
        assertEquals("5", count.getText().toString());
        activity.findViewById(R.id.detail_praise_container).performClick();
        // The count is read before the request is awaited, so the test expects it to change on the
        // tap itself, from 5 to 6.
        assertEquals("6", count.getText().toString());
        FakeApiServer.await(() -> !server.calls("interact/dynamicLike").isEmpty());
        FakeApiServer.Call call = server.calls("interact/dynamicLike").get(0);
        assertEquals("1", call.form.get("op_type"));
        // The dynamic_id sent is t1, the id in like_info.
        assertEquals("t1", call.form.get("dynamic_id"));
    }

    @Test
    public void theAuthorOpensTheirPageAndTheCommentTitleCountsTheComments() {
        server.respond("media/dynamicDetail", DETAIL).respond("comment/list", COMMENTS);
        DynamicDetailActivity activity = open("bddrama://textImage/detail?dt_id=t1");
        View root = activity.getWindow().getDecorView();
        shown(root, "Great shot");

        // The title is the all-comments label, two spaces and the count, here 1.
        assertEquals(activity.getString(R.string.comment_tile_all) + "  1",
                ((TextView) activity.findViewById(R.id.comment_head_title)).getText().toString());
        activity.findViewById(R.id.dynamic_header).performClick();
        Intent author = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), author.getComponent().getClassName());
        // Tapping the header opens MineActivity with uk u1, taken from the author's cmd.
        assertEquals("u1", author.getStringExtra("uk"));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndItsRetryLoadsTheDynamic() {
        // Nothing is registered for the detail path, so this first load fails.
        DynamicDetailActivity activity = open("bddrama://textImage/detail?dt_id=t1");
        View retry = activity.findViewById(R.id.errorview_clickreload);
        FakeApiServer.await(retry::isShown);

        server.respond("media/dynamicDetail", DETAIL).respond("comment/list", COMMENTS);
        retry.performClick();
        shown(activity.getWindow().getDecorView(), "Filming day one");
        // Two detail requests: the failed first one and the retry.
        assertEquals(2, server.calls("media/dynamicDetail").size());
    }

    @Test
    public void tappingAnImageOpensTheBrowserAtThatImage() {
        // The pictures point at the fake server itself, so loading them is recorded as calls on
        // paths under "pic/".
        String pics = server.url() + "api/pic/";
        // The image list is inserted just before publish_time_str, so the rest of DETAIL stays as
        // it is.
        server.respond("media/dynamicDetail", DETAIL.replace("\"publish_time_str\"", "\"image_list\":["
                + "{\"pic_url\":\"" + pics + "a.jpg\",\"pic_url_thumb\":\"" + pics + "a_s.jpg\"},"
                + "{\"pic_url\":\"" + pics + "b.jpg\",\"pic_url_thumb\":\"" + pics + "b_s.jpg\"}],"
                + "\"publish_time_str\"")).respond("comment/list", COMMENTS);
        DynamicDetailActivity activity = open("bddrama://textImage/detail?dt_id=t1");
        View root = activity.getWindow().getDecorView();
        shown(root, "Filming day one");

        ViewGroup matrix = activity.findViewById(R.id.multiple_image);
        FakeApiServer.await(() -> images(matrix).size() == 2);
        // as on a device: an activity the manifest does not declare is not found
        shadowOf(Application.get()).checkActivities(true);
        images(matrix).get(1).performClick();
        Intent browser = shadowOf(Application.get()).getNextStartedActivity();
        assertEquals(MultiplePicturesBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Position 1 is the zero-based index of the second image, the one tapped.
        assertEquals(1, browser.getIntExtra("position", -1));
        List<?> images = (List<?>) browser.getSerializableExtra("images");
        assertEquals(2, images.size());
        assertEquals(pics + "b.jpg", ((PhoneImage) images.get(1)).imageUrl);

        // the browser opens on the second of the two pictures and loads it
        MultiplePicturesBrowserActivity pictures = com.baidu.drama.app.home.Screens.visible(
                Robolectric.buildActivity(MultiplePicturesBrowserActivity.class, browser).setup().get());
        // The browser counts from 1: "2/2" is the second of the two pictures.
        shown(pictures.getWindow().getDecorView(), "2/2");
        FakeApiServer.await(() -> !server.calls("pic/b.jpg").isEmpty());
    }

    @Test
    public void openedFromACommentTapADynamicWithoutCommentsOpensTheInput() {
        // The dynamic and its comment list are both empty, so there is nothing to show first and
        // the input is expected to open.
        server.respond("media/dynamicDetail", DETAIL.replace("\"comment_count\":1", "\"comment_count\":0"))
                .respond("comment/list", "{\"errno\":0,\"data\":{\"thread_id\":\"th1\",\"comment_count\":0,\"list\":[]}}");
        // Built directly because fromComment is an extra that the scheme used by open() does not
        // pass.
        Intent intent = new Intent(Application.get(), DynamicDetailActivity.class)
                .putExtra("dt_id", "t1").putExtra("fromComment", true);
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();

        FakeApiServer.await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CommentInputDialog && f.isAdded()));
    }

    @Test
    public void openedFromACommentTapADynamicWithCommentsShowsThemWithoutTheInput() {
        server.respond("media/dynamicDetail", DETAIL).respond("comment/list", COMMENTS);
        Intent intent = new Intent(Application.get(), DynamicDetailActivity.class)
                .putExtra("dt_id", "t1").putExtra("fromComment", true);
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();

        shown(activity.getWindow().getDecorView(), "Great shot");
        // With a comment to show, no comment input is added at all, not even hidden.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof CommentInputDialog));
    }

    @Test
    public void scrollingTheCommentsWhoseLoadFailedKeepsThePageUp() throws InterruptedException {
        // The detail loads but the comment list answers with an error.
        server.respond("media/dynamicDetail", DETAIL).respond("comment/list", "{\"errno\":1}");
        DynamicDetailActivity activity = open("bddrama://textImage/detail?dt_id=t1");
        shown(activity.getWindow().getDecorView(), "Filming day one");
        FakeApiServer.await(() -> !server.calls("comment/list").isEmpty());
        // Lets 300 ms pass both on the wall clock and on the main looper's clock, so the failed
        // comment answer has been handled before the scroll.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        RecyclerView comments = activity.findViewById(R.id.comment_list_container);
        comments.smoothScrollBy(0, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of looper time after a short smooth scroll must end with the list at rest, with
        // the post still shown.
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, comments.getScrollState());
        shown(activity.getWindow().getDecorView(), "Filming day one");
    }

    /** The image cells under a view: the parents of its content images. */
    static List<View> images(View root) {
        List<View> cells = new ArrayList<>();
        // A match is taken as a whole and its subtree is not searched, so each image cell is
        // counted once.
        if (root.getId() == R.id.content_image) {
            cells.add((View) root.getParent());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                cells.addAll(images(((ViewGroup) root).getChildAt(i)));
            }
        }
        return cells;
    }

    @Test
    public void aDynamicTheServerRefusesShowsTheError() {
        // An error answer from the server, not just a missing one, also shows the retry view.
        server.respond("media/dynamicDetail", "{\"errno\":1}");
        DynamicDetailActivity activity = open("bddrama://textImage/detail?dt_id=t1");
        View retry = activity.findViewById(R.id.errorview_clickreload);
        FakeApiServer.await(retry::isShown);
    }
}
