package com.baidu.drama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.widget.BarrageView;
import com.baidu.drama.app.api.ApiConfig;
import com.baidu.drama.app.detail.DramaVideoDetailActivity;
import com.baidu.drama.app.detail.DramaVideoDetailActivityTest;
import com.baidu.drama.app.detail.danmaku.dialog.DanmakuInputDialog;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.home.Screens;
import com.baidu.drama.app.search.SearchActivity;
import com.baidu.drama.app.splash.SplashActivity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.testing.FakeApiServer;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.player.foundation.QuickVideoView;
import com.baidu.mv.drama.R;
import com.pridatec.dialog.CommentInputDialog;
import com.pridatec.support.CommentUtils;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Temporary: walks issue 14's "Done when" against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TmpFlowCheck {

    private final StringBuilder log = new StringBuilder();
    private ApiServer server;

    private void out(String line) {
        System.out.println(line);
        log.append(line).append('\n');
    }

    private void screen(String title, View root) {
        out("== " + title);
        List<String> texts = Screens.texts(root);
        out("   " + String.join(" | ", texts.subList(0, Math.min(texts.size(), 80))));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean await(BooleanSupplier condition, long seconds) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    private static void resetClicks() throws Exception {
        for (Class<?> type : new Class<?>[]{DisplayUtils.class, CommentUtils.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == long.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.setLong(null, 0);
                }
            }
        }
    }

    private static void drain() {
        while (shadowOf(Application.get()).getNextStartedActivity() != null) {
        }
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(Application.get()).getNextStartedActivity();
    }

    private static <T extends Activity> T startIntent(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Screens.start(type, intent).get();
    }

    private static View page(DramaVideoDetailActivity activity) {
        return DramaVideoDetailActivityTest.currentPage(activity);
    }

    private static QuickVideoView video(DramaVideoDetailActivity activity) {
        View page = page(activity);
        return page == null ? null : page.findViewById(R.id.quick_video_view);
    }

    private static boolean playingMedia(DramaVideoDetailActivity activity) {
        QuickVideoView video = video(activity);
        return video != null && video.isPlaying() && video.getMediaPlayer() != null
                && String.valueOf(video.getMediaPlayer().getDataSource()).contains("/media/");
    }

    private static BarrageView barrages(DramaVideoDetailActivity activity) {
        ViewGroup layer = page(activity).findViewById(R.id.danmaku_view_container);
        for (int i = 0; layer != null && i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof BarrageView) {
                return (BarrageView) layer.getChildAt(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<String> barrageTexts(BarrageView view, String list) throws Exception {
        Field rendererField = BarrageView.class.getDeclaredField("renderer");
        rendererField.setAccessible(true);
        Object renderer = rendererField.get(view);
        Field listField = renderer.getClass().getDeclaredField(list);
        listField.setAccessible(true);
        List<String> texts = new ArrayList<>();
        for (Barrage barrage : new ArrayList<>((List<Barrage>) listField.get(renderer))) {
            texts.add(barrage.text != null ? barrage.text : String.valueOf(barrage.spannedText));
        }
        return texts;
    }

    private static void drawFor(BarrageView view, long millis) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 20) {
            idle(20);
            view.draw(canvas);
        }
    }

    private static EditText editText(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean signInIfAsked(String name) {
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt == null || !prompt.isShowing()) {
            return false;
        }
        out("   [login prompt shown] " + Screens.texts(prompt.getWindow().getDecorView()));
        editText(prompt.getWindow().getDecorView()).setText(name);
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        out("   signed in as " + name + "; BDUSS cookie = '" + common.cookie.CookieUtils.getCookieValue() + "'");
        return true;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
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
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        idle(millis);
    }

    private static List<String> listTexts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return Screens.texts(list);
    }

    @Test
    public void flow() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = new ApiServer().start(0);
        KVStore.getDefaultEngine(Application.getInstance()).putString("server_host", server.url());
        ApiConfig.loadHost();
        String title1 = server.data.getAsJsonArray("dramas").get(0).getAsJsonObject().get("title").getAsString();
        try {
            run(title1);
        } catch (Throwable e) {
            out("!! STOPPED: " + e);
            java.io.StringWriter trace = new java.io.StringWriter();
            e.printStackTrace(new java.io.PrintWriter(trace));
            out(trace.toString());
        } finally {
            try (FileWriter writer = new FileWriter("/tmp/br-verify/flow-out.txt")) {
                writer.write(log.toString());
            } catch (IOException ignored) {
            }
            Screens.closeAll();
            server.stop();
        }
    }

    private void run(String title1) throws Exception {
        // (1) start → home
        SplashActivity splash = Screens.start(SplashActivity.class, new Intent(Application.get(), SplashActivity.class)).get();
        idle(5000);
        Intent toHome = next(splash);
        out("(1) splash started: " + (toHome == null ? null : toHome.getComponent().getClassName()));
        HomeActivity home = startIntent(toHome);
        boolean shown = await(() -> Screens.findText(home, title1) != null, 15);
        out("(1) home shows first drama '" + title1 + "': " + shown);
        idle(1000);
        screen("HomeActivity", home.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen("home dialog", dialog.getWindow().getDecorView());
        }
        StringBuilder titles = new StringBuilder();
        for (com.google.gson.JsonElement d : server.data.getAsJsonArray("dramas")) {
            String t = d.getAsJsonObject().get("title").getAsString();
            titles.append(t).append(Screens.findText(home, t) != null ? "[shown] " : "[not shown] ");
        }
        out("(1) data file's dramas on home: " + titles);
        Intent privacy = next(home);
        if (privacy != null) {
            out("(1) home then starts: " + privacy.getComponent().getClassName());
            Activity wrapper = startIntent(privacy);
            Dialog prompt = ShadowDialog.getLatestDialog();
            screen("privacy prompt", prompt.getWindow().getDecorView());
            prompt.findViewById(R.id.agree_view).performClick();
            idle(500);
        }
        RecyclerView homeList = (RecyclerView) Screens.findShown(home.getWindow().getDecorView(), R.id.feed_container_list);
        homeList.scrollBy(0, 100_000);
        idle(1000);
        screen("HomeActivity scrolled down", home.getWindow().getDecorView());
        homeList.scrollToPosition(0);
        idle(500);
        drain();

        // (2) a drama opens: tap the card, then the drama label on the episode page opens the drama detail
        resetClicks();
        drain();
        Screens.tap(Screens.findText(home, title1));
        Intent opened = next(home);
        out("(2) home card opens: " + opened.getComponent().getClassName() + " " + opened.getExtras());
        DramaVideoDetailActivity fromFeed = startIntent(opened);
        out("(2) card's episode page playing /media/: " + await(() -> playingMedia(fromFeed), 15));
        screen("DramaVideoDetailActivity (from card)", page(fromFeed));
        resetClicks();
        page(fromFeed).findViewById(R.id.drama_label).performClick();
        Intent toDetail = next(fromFeed);
        out("(2) drama label opens: " + (toDetail == null ? null : toDetail.getComponent().getClassName() + " " + toDetail.getDataString()));
        Activity detail = startIntent(toDetail);
        out("(2) detail content shown: " + await(() -> detail.findViewById(R.id.content_container).getVisibility() == View.VISIBLE, 15));
        idle(1000);
        screen("DramaDetailActivity", detail.getWindow().getDecorView());

        // (3) an episode plays: tap the second episode row of the drama detail
        String episodeTitle = server.data.getAsJsonArray("dramas").get(0).getAsJsonObject().getAsJsonArray("episodes")
                .get(1).getAsJsonObject().get("title").getAsString();
        View row = null;
        for (String text : new String[]{"第2集", "02", "2", episodeTitle}) {
            List<TextView> found = com.baidu.drama.app.dramadetail.Screens.texts(detail.getWindow().getDecorView(), text);
            if (!found.isEmpty()) {
                row = found.get(0);
                out("(3) tapping episode row with text '" + text + "'");
                break;
            }
        }
        resetClicks();
        drain();
        com.baidu.drama.app.dramadetail.Screens.tapRow(row);
        Intent toEpisode = next(detail);
        out("(3) row opens: " + toEpisode.getComponent().getClassName() + " episode_id=" + toEpisode.getStringExtra("episode_id"));
        DramaVideoDetailActivity episode = startIntent(toEpisode);
        boolean playing = await(() -> playingMedia(episode), 15);
        out("(3) playing: " + playing + " source=" + (video(episode) == null || video(episode).getMediaPlayer() == null ? null
                : video(episode).getMediaPlayer().getDataSource()));
        idle(2000);
        screen("DramaVideoDetailActivity (episode)", page(episode));

        // (4) comment: open the panel from the bar under the video, write, send (signing in when asked)
        resetClicks();
        page(episode).findViewById(R.id.detail_bottom_comment_text).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        RecyclerView list = panel.findViewById(R.id.comment_list);
        await(() -> list.getVisibility() == View.VISIBLE || panel.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE, 10);
        out("(4) comment panel before: " + listTexts(list));
        panel.findViewById(R.id.comment_label).performClick();
        CommentInputDialog input = fragment(episode, CommentInputDialog.class);
        String comment = "验证评论一条";
        ((EditText) input.getDialog().findViewById(R.id.detail_add_comment_edittext)).setText(comment);
        pause(1250);
        input.getDialog().findViewById(R.id.publish_btn).performClick();
        idle(500);
        signInIfAsked("alice");
        boolean posted = await(() -> list.getVisibility() == View.VISIBLE && String.join("|", listTexts(list)).contains(comment), 10);
        out("(4) posted comment shows in list: " + posted + "; toast=" + Screens.latestToast());
        out("(4) comment panel after: " + listTexts(list));
        out("(4) count under video: " + ((TextView) page(episode).findViewById(R.id.detail_bottom_comment_text)).getText());
        String commentTarget = null;
        for (com.google.gson.JsonElement c : server.data.getAsJsonArray("comments")) {
            if (comment.equals(c.getAsJsonObject().get("content").getAsString())) {
                commentTarget = c.getAsJsonObject().get("target").getAsString();
            }
        }
        out("(4) server stored the comment under: " + commentTarget + "; page now shows "
                + ((TextView) page(episode).findViewById(R.id.episode_title)).getText());
        panel.dismiss();
        idle(500);
        // (5) barrage: the input under the video sends one; it comes on; reopened, it is loaded from the server
        BarrageView view = barrages(episode);
        out("(5) barrage view present: " + (view != null) + (view == null ? "" : " prepared=" + await(view::isPrepared, 10)));
        if (view != null) {
            drawFor(view, 1500);
            out("(5) loaded barrages: " + barrageTexts(view, "timeline") + " on screen: " + barrageTexts(view, "onScreen"));
        }
        resetClicks();
        page(episode).findViewById(R.id.input_danma_edit).performClick();
        idle(200);
        DanmakuInputDialog danmakuInput = fragment(episode, DanmakuInputDialog.class);
        String barrage = "验证弹幕";
        ((EditText) danmakuInput.getDialog().findViewById(R.id.danmu_send_edittext)).setText(barrage);
        idle(100);
        danmakuInput.getDialog().findViewById(R.id.publish_btn).performClick();
        idle(300);
        signInIfAsked("alice");
        boolean closed = await(() -> !danmakuInput.isDialogShowing(), 10);
        out("(5) input closed after send: " + closed + "; toast=" + Screens.latestToast());
        BarrageView viewNow = barrages(episode);
        drawFor(viewNow, 100);
        out("(5) on screen after send: " + barrageTexts(viewNow, "onScreen"));
        String episodeId = toEpisode.getStringExtra("episode_id");
        out("(5) server barrages for " + episodeId + ": " + server.data.getAsJsonArray("barrages"));
        String barrageTarget = null;
        for (com.google.gson.JsonElement c : server.data.getAsJsonArray("barrages")) {
            if (barrage.equals(c.getAsJsonObject().get("content").getAsString())) {
                barrageTarget = c.getAsJsonObject().get("target").getAsString();
            }
        }
        Screens.closeAll();
        idle(500);
        // reopened by the app's link at the episode the comment went to: the comment list comes anew from the server
        drain();
        new com.baidu.drama.app.scheme.SchemeBuilder("bddrama://video/detail?drama_id=d1&episode_id=" + commentTarget).launch(Application.get());
        DramaVideoDetailActivity again = startIntent(next(home));
        await(() -> page(again) != null, 15);
        idle(500);
        resetClicks();
        page(again).findViewById(R.id.detail_bottom_comment_text).performClick();
        Dialog panel2 = ShadowDialog.getLatestDialog();
        RecyclerView list2 = panel2.findViewById(R.id.comment_list);
        boolean reloaded = await(() -> list2.getVisibility() == View.VISIBLE && String.join("|", listTexts(list2)).contains(comment), 10);
        out("(4) reopened " + commentTarget + " (page " + ((TextView) page(again).findViewById(R.id.episode_title)).getText()
                + "), comment panel from the server shows it: " + reloaded + " " + listTexts(list2));
        panel2.dismiss();
        Screens.closeAll();
        idle(500);
        // the barrage's episode reopened: its barrages load from the server and come on as it plays
        drain();
        new com.baidu.drama.app.scheme.SchemeBuilder("bddrama://video/detail?drama_id=d1&episode_id=" + barrageTarget).launch(Application.get());
        DramaVideoDetailActivity again2 = startIntent(next(home));
        await(() -> playingMedia(again2), 15);
        BarrageView reopened = barrages(again2);
        boolean ready = reopened != null && await(reopened::isPrepared, 10);
        out("(5) reopened " + barrageTarget + " (page " + ((TextView) page(again2).findViewById(R.id.episode_title)).getText()
                + "), barrage view prepared: " + ready);
        if (reopened != null) {
            List<String> seen = new ArrayList<>();
            for (int i = 0; i < 40 && !seen.contains(barrage); i++) {
                drawFor(reopened, 250);
                for (String text : barrageTexts(reopened, "onScreen")) {
                    if (!seen.contains(text)) {
                        seen.add(text);
                    }
                }
            }
            out("(5) reopened: loaded " + barrageTexts(reopened, "timeline") + "; came on screen: " + seen);
        }
        Screens.closeAll();

        // (6) search from the home's search icon
        HomeActivity home2 = Screens.home().get();
        await(() -> Screens.findText(home2, title1) != null, 10);
        resetClicks();
        drain();
        home2.findViewById(R.id.search).performClick();
        Intent toSearch = next(home2);
        out("(6) search icon opens: " + toSearch.getComponent().getClassName());
        SearchActivity search = startIntent(toSearch);
        idle(1000);
        screen("SearchActivity (plaza)", search.getWindow().getDecorView());
        String word = "来信";
        ((EditText) search.findViewById(R.id.search_edit_text)).setText(word);
        RecyclerView results = search.findViewById(R.id.feed_container).findViewById(R.id.feed_container_list);
        boolean found = await(() -> results.getAdapter() != null && String.join("|", listTexts(results)).contains("雨夜来信"), 10);
        out("(6) search '" + word + "' finds 雨夜来信: " + found + " results: " + listTexts(results));
        Screens.closeAll();

        // (7) drama-update tab at the second start (the config from system/update is now in)
        out("(7) server today=" + server.today);
        Screens.newProcess();
        drain();
        SplashActivity splash2 = Screens.start(SplashActivity.class, new Intent(Application.get(), SplashActivity.class)).get();
        idle(5000);
        Intent toHome2 = next(splash2);
        HomeActivity home3 = startIntent(toHome2);
        await(() -> Screens.findText(home3, title1) != null, 15);
        screen("HomeActivity (second start)", home3.getWindow().getDecorView());
        View tab = null;
        for (TextView candidate : com.baidu.drama.app.dramadetail.Screens.texts(home3.getWindow().getDecorView(), "追剧")) {
            boolean inList = false;
            for (View v = candidate; v.getParent() instanceof View; v = (View) v.getParent()) {
                inList |= v.getParent() instanceof RecyclerView;
            }
            if (!inList) {
                tab = candidate;
            }
        }
        out("(7) update tab '追剧' shown: " + (tab != null));
        resetClicks();
        Screens.tap(tab);
        boolean updates = await(() -> Screens.findText(home3, "今天") != null
                || Screens.texts(home3.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(":")), 10);
        idle(2000);
        out("(7) after tapping the tab (" + updates + "):");
        screen("HomeActivity drama-update tab", home3.getWindow().getDecorView());
    }
}
