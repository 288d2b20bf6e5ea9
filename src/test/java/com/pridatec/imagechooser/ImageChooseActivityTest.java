/*
 * Tests a picture chooser activity under Robolectric against a fake media store registered under
 * the "media" authority, whose rows come from a static path list that setUp refills with files
 * written into a temporary folder. Each test opens the chooser through open(), which waits until
 * the grid's adapter holds items. It then ticks check boxes through tick() and checks the send
 * button, the shared SelectedImages state, the thumbnail cache or the activity result. close()
 * runs the activity down after each test.
 */
package com.pridatec.imagechooser;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.drama.testing.FakeApiServer;
import com.baidu.mv.drama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture chooser of the comment input: it lists the device's pictures (here a media store
 * with files of a temporary folder), lets the user tick as many as the caller allows and hands
 * the ticked ones back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageChooseActivityTest {

    /**
     * JUnit gives each test a new root, so files written by one test are gone before the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store: one row a picture, with its file path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so setUp and the tests can fill it independently of the provider instance; it
         * outlives each test, which is why setUp clears it first.
         */
        static final List<String> PICTURES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection, arguments and sort order are all ignored: each query returns
            // every listed path in list order, with _id set to index plus one, so the four rows
            // from setUp get ids 1 to 4.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_id"});
            for (int i = 0; i < PICTURES.size(); i++) {
                cursor.addRow(new Object[]{PICTURES.get(i), i + 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is written: insert returns no URI, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<ImageChooseActivity> chooser;
    private String camera1;
    private String camera2;

    /**
     * mkdirs comes first because the subfolder may not exist yet; 500 zero bytes give the file a
     * non-zero length, and the returned path is the form stored in the media store rows.
     */
    private String picture(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[500]);
        }
        return file.getPath();
    }

    @Before
    public void setUp() throws IOException {
        // Storage is reported mounted and both storage permissions are granted before any activity
        // is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The static list still holds the previous test's paths, whose temporary folder is gone.
        MediaStoreProvider.PICTURES.clear();
        MediaStoreProvider.PICTURES.add(picture(new File(folder.getRoot(), "Download"), "saved.png"));
        camera1 = picture(new File(folder.getRoot(), "Camera"), "one.jpg");
        camera2 = picture(new File(folder.getRoot(), "Camera"), "two.jpg");
        MediaStoreProvider.PICTURES.add(camera1);
        MediaStoreProvider.PICTURES.add(camera2);
        // tiny.jpg is written, but the row stores the path with "missing" in place of "tiny", so
        // the store lists a file that was never created.
        MediaStoreProvider.PICTURES.add(picture(new File(folder.getRoot(), "Camera"), "tiny.jpg").replace("tiny", "missing"));
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Closed after each test, as the app closes it, so its picture loader starts afresh. */
    @After
    public void close() {
        // Null when a test failed before open() built the activity.
        if (chooser != null) {
            chooser.pause().stop().destroy();
        }
    }

    /** Opened as the comment input opens it: one picture at most. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageChooseActivity.class);
        intent.putExtra("extra_max_selected", 1);
        // setup() takes the activity through create, start and resume and makes it visible.
        chooser = Robolectric.buildActivity(ImageChooseActivity.class, intent).setup();
        GridView photos = chooser.get().findViewById(R.id.imageschooser_lv);
        // The grid fills asynchronously, so the wait ends once the adapter exists and holds at
        // least one item.
        FakeApiServer.await(() -> photos.getAdapter() != null && photos.getAdapter().getCount() > 0);
    }

    private static View tick(GridView photos, int position) {
        // With a null convertView the adapter builds a fresh item view for that position; clicking
        // its check box ticks the picture, and idle() lets posted work run before assertions.
        View item = photos.getAdapter().getView(position, null, photos);
        item.findViewById(R.id.list_item_cb).performClick();
        idle();
        return item;
    }

    @Test
    public void theCameraPicturesAreListedAndTheTickedOneIsHandedBack() {
        open();
        GridView photos = chooser.get().findViewById(R.id.imageschooser_lv);
        // The camera folder, newest first; the missing file is left out.
        assertEquals(2, photos.getAdapter().getCount());
        // camera1 comes before camera2 in the store, yet the adapter puts camera2 at position 0.
        ImageGroup.ImageItem first = (ImageGroup.ImageItem) photos.getAdapter().getItem(0);
        ImageGroup.ImageItem second = (ImageGroup.ImageItem) photos.getAdapter().getItem(1);
        assertEquals(camera2, first.path);
        assertEquals(camera1, second.path);

        Button send = chooser.get().findViewById(R.id.imagechooser_send);
        // With nothing ticked, send is not clickable; ticking position 1 (camera1) enables it and
        // shows the complete label.
        assertTrue(!send.isClickable());
        tick(photos, 1);
        assertTrue(send.isClickable());
        assertEquals(chooser.get().getString(R.string.image_chooser_complete), send.getText().toString());

        // One picture at most: a second tick only tells so.
        tick(photos, 0);
        // The tick on position 0 is refused, so only camera1 stays selected, and an
        // ImageSelectDialog is shown instead.
        assertEquals(Collections.singletonList(camera1), SelectedImages.getPaths());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageSelectDialog);

        // Send finishes with RESULT_OK and leaves the selection in SelectedImages for the caller.
        send.performClick();
        assertTrue(chooser.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser.get()).getResultCode());
        assertEquals(Collections.singletonList(camera1), SelectedImages.getPaths());
    }

    @Test
    public void twoPicturesOfOneNameKeepTheirOwnThumbnails() throws IOException {
        // one.png shares the base name "one" and the Camera folder with camera1, so the two
        // thumbnails must get different cache paths.
        String png = picture(new File(folder.getRoot(), "Camera"), "one.png");
        MediaStoreProvider.PICTURES.add(png);
        open();
        GridView photos = chooser.get().findViewById(R.id.imageschooser_lv);
        // Asking for every item's view starts thumbnail work; the wait then ends once both cached
        // paths exist.
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            photos.getAdapter().getView(i, null, photos);
        }
        FakeApiServer.await(() -> CachePathStore.getInstance().getCachedPath(camera1) != null
                && CachePathStore.getInstance().getCachedPath(png) != null);
        assertNotEquals(CachePathStore.getInstance().getCachedPath(camera1), CachePathStore.getInstance().getCachedPath(png));
    }

    @Test
    public void backDropsTheTickedPictures() {
        open();
        GridView photos = chooser.get().findViewById(R.id.imageschooser_lv);
        // Position 0 is camera2.
        tick(photos, 0);
        assertEquals(1, SelectedImages.getCount());

        // Back finishes with RESULT_CANCELED and empties SelectedImages.
        chooser.get().onBackPressed();
        assertTrue(chooser.get().isFinishing());
        assertEquals(0, SelectedImages.getCount());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser.get()).getResultCode());
    }
}
