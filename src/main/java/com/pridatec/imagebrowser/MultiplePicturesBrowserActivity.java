/*
 * Shows a list of pictures full screen, one page per picture, and closes again. start packs the
 * list, the type, the starting index and two log values into an Intent, and onCreate reads them
 * back and builds the view tree in code. PicturesAdapter makes one zoomable drawee per page that
 * loads the full image, with the thumbnail shown meanwhile. The pager sits inside a gesture layout
 * that is given the current page's zoom state and reports swipe progress, cancel and completion,
 * and the progress fades the black background. Back, a tap and a finished swipe all leave through
 * close.
 */
package com.pridatec.imagebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.hao123.framework.activity.BaseActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.pridatec.CommentManager;
import com.pridatec.imagebrowser.photodraweeview.OnViewTapListener;
import com.pridatec.imagebrowser.photodraweeview.PhotoDraweeView;
import com.pridatec.model.CommentPicInfo;

import common.log.LogStayTime;

import java.util.ArrayList;

/**
 * Full-screen browser of several pictures, one page each, opened at a given picture. Each page
 * shows the thumbnail until the full image has loaded; pictures can be zoomed, a tap closes the
 * browser and so does swiping a picture up or down.
 */
public class MultiplePicturesBrowserActivity extends BaseActivity {

    /**
     * Intent extra keys. start writes each one and onCreate reads each one, so both must keep
     * using the same constants.
     */
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_TYPE = "image_type";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_VID = "vid";
    private static final String EXTRA_PRE_TAB = "tab";

    /**
     * Passed as both of the first two page arguments of the stay-time calls in onResume and
     * onPause.
     */
    private static final String LOG_TAB = "comment_graph";

    /**
     * Holds at least one picture once onCreate gets past its check, so getCount and
     * updateIndicator never see an empty list.
     */
    private ArrayList<PhoneImage> images;
    private String imageType;
    private String videoId;
    private String preTab;

    /**
     * Kept apart from the pager so its alpha can fade during a swipe while the picture drawn above
     * it stays opaque.
     */
    private View background;
    private TextView indicator;

    /**
     * type "1" marks GIFs, which play; vid and preTab go to the stay-time log.
     */
    public static void start(Context context, ArrayList<PhoneImage> images, String type, int position,
                             String vid, String preTab) {
        // A null or empty list opens nothing and tells the caller nothing.
        if (images == null || images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, MultiplePicturesBrowserActivity.class);
        // Starting an activity from a context that is not an activity, such as an application
        // context, needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_VID, vid);
        intent.putExtra(EXTRA_PRE_TAB, preTab);
        context.startActivity(intent);
        // The pair 0, 0 turns off the window animation so the browser appears at once; only an
        // activity can set this.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommentManager.getInstance().ensureInitialized();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // The list comes back deserialized through PhoneImage's Serializable. A missing extra or
        // an empty list closes the browser before any view is built.
        images = (ArrayList<PhoneImage>) intent.getSerializableExtra(EXTRA_IMAGES);
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        imageType = intent.getStringExtra(EXTRA_TYPE);
        // Defaulting to "" keeps null out of the stay-time log calls.
        videoId = intent.getStringExtra(EXTRA_VID) == null ? "" : intent.getStringExtra(EXTRA_VID);
        preTab = intent.getStringExtra(EXTRA_PRE_TAB) == null ? "" : intent.getStringExtra(EXTRA_PRE_TAB);
        // Clamps the index into the list: with 3 pictures, a position of 7 becomes min(7, 2) = 2
        // and -1 becomes 0.
        int position = Math.max(0, Math.min(intent.getIntExtra(EXTRA_POSITION, 0), images.size() - 1));

        FrameLayout root = new FrameLayout(this);
        background = new View(this);
        background.setBackgroundColor(Color.BLACK);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The pager is wrapped so swipes are seen around it. The layout is told the zoom state and
        // reports swipes through the two listeners set below.
        GestureViewLayout gestureLayout = new GestureViewLayout(this);
        final ViewPager pager = new ViewPager(this);
        gestureLayout.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(gestureLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(15);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 40 dp in pixels: on a screen with density 3 this is 120 px above the bottom.
        indicatorParams.bottomMargin = (int) (40 * getResources().getDisplayMetrics().density);
        root.addView(indicator, indicatorParams);
        setContentView(root);

        pager.setAdapter(new PicturesAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                updateIndicator(page);
            }
        });
        // Jumps without a scroll animation. Opening at page 0 does not change the current item, so
        // onPageSelected is not called, and the indicator is set by hand on the next line.
        pager.setCurrentItem(position, false);
        updateIndicator(position);

        gestureLayout.setOnGestureListener(new GestureViewLayout.OnGestureListener() {
            @Override
            public boolean isAtNormalScale() {
                // Pages are found by the position tag that instantiateItem gives them. A page not
                // created yet, or any view that is not a PhotoDraweeView, counts as unzoomed.
                View page = pager.findViewWithTag(pager.getCurrentItem());
                // Any scale other than exactly 1 counts as zoomed, including a pinch left slightly
                // above 1.
                return !(page instanceof PhotoDraweeView) || ((PhotoDraweeView) page).getScale() == 1;
            }
        });
        gestureLayout.setOnSwipeListener(new GestureViewLayout.OnSwipeListener() {
            @Override
            public void onSwipeUp() {
                close();
            }

            @Override
            public void onSwipeDown() {
                close();
            }

            @Override
            public void onSwipeCancel() {
                // Undoes onSwipeProgress, using the same visibility rule as updateIndicator and a
                // fully opaque background.
                indicator.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
                background.setAlpha(1);
            }

            @Override
            public void onSwipeProgress(float offset) {
                indicator.setVisibility(View.INVISIBLE);
                // The fade follows the drag as a share of screen height. A 480 px drag on a 1920
                // px screen gives 0.25 and an alpha of 0.75; past a full screen height the alpha
                // stays at 0.
                float progress = Math.abs(offset) / getResources().getDisplayMetrics().heightPixels;
                background.setAlpha(1 - Math.min(1, progress));
            }
        });
    }

    private void updateIndicator(int page) {
        indicator.setText((page + 1) + "/" + images.size());
        // Text such as 3/5 for the third of five pages; hidden entirely when there is only one
        // picture.
        indicator.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Single exit for back, a tap and a finished swipe, each closing without a window animation.
     */
    private void close() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stay time runs from resume to pause; only the resume call is given the video id.
        LogStayTime.get(this).parceResume(this, LOG_TAB, LOG_TAB, "", preTab, "", videoId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogStayTime.get(this).parcePause(this, LOG_TAB, LOG_TAB, "", preTab, "");
    }

    private class PicturesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());
            // The tag lets isAtNormalScale find this page; it is a boxed position, matched by
            // equality.
            photoView.setTag(position);
            PhoneImage image = images.get(position);
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setOldController(photoView.getController());
            // An empty URL leaves that request unset instead of parsing it; with both URLs empty
            // the page has no image to show.
            if (!TextUtils.isEmpty(image.imageUrl)) {
                builder.setImageRequest(ImageRequest.fromUri(Uri.parse(image.imageUrl)));
            }
            if (!TextUtils.isEmpty(image.thumbUrl)) {
                builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(image.thumbUrl)));
            }
            // Animations play only when the type equals CommentPicInfo.TYPE_GIF; a null type gives
            // a still image, since equals on the constant accepts null.
            builder.setAutoPlayAnimations(CommentPicInfo.TYPE_GIF.equals(imageType));
            builder.setTapToRetryEnabled(true);
            builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, android.graphics.drawable.Animatable anim) {
                    // Only the final image's size reaches update, which resets the zoom and lets
                    // the view keep the image inside its bounds; the thumbnail's size is never
                    // passed.
                    if (imageInfo != null) {
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
            });
            photoView.setController(builder.build());
            // A single tap closes the whole browser, not only this page.
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    close();
                }
            });
            container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused: a page that leaves the pager's kept range is removed, and it
            // is built again with a new controller when it comes back.
            container.removeView((View) object);
        }
    }
}
