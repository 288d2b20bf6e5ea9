/*
 * Shows one image full screen on a black background and zooms it out of the screen rectangle it
 * was tapped from. start packs the rectangle and URL into the intent. onCreate reads them into the
 * static sourceRect and loads the image. onAttachedToWindow then computes the scale factors and
 * pivot and plays the opening zoom. The close zoom reuses those values, so the open animation must
 * have run first. Back key or a tap on the root plays the close zoom and finishes after 300 ms
 * without a system transition.
 */
package com.baidu.drama.app.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.manager.ManagerInitializer;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.view.SimpleDraweeView;

import common.statusbar.ProfileUpdateListener;

@Instrumented
public class ImageShowActivity extends BaseActivity implements View.OnClickListener,
ProfileUpdateListener {

    @InjectView(R.id.image_root)
    private RelativeLayout imageRoot;

    private String userIconUrl;

    /**
     * Static, so launches share one rectangle; readIntent overwrites it and startOpenAnimation
     * shifts its top.
     */
    private static Rect sourceRect = new Rect();

    /**
     * Computed in startOpenAnimation and reused by startCloseAnimation, so closing mirrors the
     * opening zoom.
     */
    private float scaleX;
    private float scaleY;
    private float pivotX;
    private float pivotY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        readIntent(getIntent());
        initView();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed so the close animation can play before finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithAnimation();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // A zero transition stops the system animation from overlapping the close zoom.
        overridePendingTransition(0, 0);
    }

    public static void start(Context context, Rect sourceRect, String url) {
        Intent intent = new Intent(context, ImageShowActivity.class);
        // The activity is launched without a system animation because the scale animation provides
        // the visual entry.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("animation", true);
        intent.putExtra("left", sourceRect.left);
        intent.putExtra("top", sourceRect.top);
        intent.putExtra("right", sourceRect.right);
        intent.putExtra("bottom", sourceRect.bottom);
        intent.putExtra("userIcon", url);
        context.startActivity(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The static field is initialized at class load, so this check always passes and the
        // animation runs on attach.
        if (sourceRect != null) {
            startOpenAnimation(sourceRect);
        }
    }

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this,v);
        if (v.getId() == R.id.image_root) {
            exitWithAnimation();
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    public void exitWithAnimation() {
        startCloseAnimation();
        // The 300 ms delay matches the close animation's duration, so finish runs when the
        // zoom-out ends.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    private void readIntent(Intent intent) {
        // Missing coordinates default to 0, giving an empty rectangle and a scale of 0 for that
        // axis.
        sourceRect.set(intent.getIntExtra("left", 0),
        intent.getIntExtra("top", 0),
        intent.getIntExtra("right", 0),
        intent.getIntExtra("bottom", 0));
        userIconUrl = intent.getStringExtra("userIcon");
    }

    private void startOpenAnimation(Rect location) {
        float statusBarHeight = ManagerInitializer.getInstance().getStatusBarHeight();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = (float) (dm.widthPixels);
        float screenHeight = dm.heightPixels - statusBarHeight;
        // Moves the rectangle from window to content coordinates by removing the status bar,
        // matching screenHeight.
        location.top = (int) (location.top - statusBarHeight);
        scaleX = location.width() / screenWidth;
        scaleY = location.height() / screenHeight;
        // The pivot is the fixed point of a scale s that maps the screen edge at 0 onto the rect
        // edge. Solving p - s·p = left gives p = left/(1 - s) = left·W/(W - w). Example: W = 1080,
        // left = 100, w = 200 gives 100/880·1080 ≈ 122.7.
        pivotX = location.left / (screenWidth - location.width()) * screenWidth;
        pivotY = location.top / (screenHeight - location.height()) * screenHeight;

        // A rect as wide or as tall as the screen makes the denominator 0 and the result infinite,
        // or NaN when the rect also starts at the edge. The pivot then falls back to 0.
        if (!Float.isInfinite(pivotX) && !Float.isNaN(pivotX)) {
            imageRoot.setPivotX(pivotX);
        } else {
            pivotX = 0f;
        }
        if (!Float.isInfinite(pivotY) && !Float.isNaN(pivotY)) {
            imageRoot.setPivotY(pivotY);
        } else {
            pivotY = 0f;
        }
        ScaleAnimation animation =
        new ScaleAnimation(scaleX, 1, scaleY, 1, pivotX, pivotY);
        animation.setDuration(300);
        animation.setFillAfter(true);
        imageRoot.startAnimation(animation);
    }

    private void startCloseAnimation() {
        ScaleAnimation animation =
        new ScaleAnimation(1, scaleX, 1, scaleY, pivotX, pivotY);
        animation.setDuration(300);
        animation.setFillAfter(true);
        imageRoot.startAnimation(animation);
    }

    public void initView() {
        SimpleDraweeView mIcon = (SimpleDraweeView) findViewById(R.id.user_header_big);
        // The same drawable serves as both the placeholder and the failure image.
        loadImage(userIconUrl, mIcon, R.drawable.index_feed_item_placeholder_pic_3x,
        R.drawable.index_feed_item_placeholder_pic_3x);
        imageRoot.setOnClickListener(ImageShowActivity.this);
    }

    public void loadImage(String url, SimpleDraweeView drawee, int placeholderRes, int failureRes) {
        DraweeImageLoader.with(mContext)
        .load(url)
        .resizeDip(getWindowManager().getDefaultDisplay().getWidth(), 375)
        .setPlaceholderRes(placeholderRes)
        .setFadeDuration(300)
        .setFailureRes(failureRes)
        .into(drawee);
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.black;
    }

    @Override
    public boolean isLightBackground() {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
