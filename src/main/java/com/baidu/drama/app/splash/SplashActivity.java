/*
 * Shows a cold-start splash ad when HomePageAdManager allows one, then hands over to HomeActivity.
 * onCreate decides the mode through checkColdStartAd: in ad mode it lays out an image or
 * video-cover ad and starts a once-per-second countdown driven by mHandler and countdownTask.
 * Otherwise it posts goHomeTask. The countdown, a skip tap or an ad tap all end the activity;
 * onPause and onResume stop and restart the pending tick so the timer does not run in the
 * background.
 */
package com.baidu.drama.app.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.drama.Application;
import com.baidu.drama.app.applog.AppLogHelper;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.app.splash.ad.HomePageAdManager;
import com.baidu.drama.app.webview.ZidCookieSync;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.drama.infrastructure.image.ImagePipelineInitializer;
import com.baidu.drama.infrastructure.utils.ClipboardSchemeManager;
import com.baidu.drama.infrastructure.utils.WindowUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;

import common.log.LogParams;
import common.log.LogVisit;
import common.network.CommonParams;

import java.lang.ref.WeakReference;

@Instrumented
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private Handler mHandler = new Handler();
    /**
     * Seconds left on the ad; countDown shows the value, then decrements it after each tick, so it
     * ends at -1 once goHome has fired.
     */
    private int countdownSeconds;
    private boolean showSkipButton = false;
    /**
     * Set only after an ad was laid out and recorded; onResume restarts the countdown only when
     * this is true.
     */
    private boolean adShown = false;
    private boolean coldStartAd = false;
    /**
     * Set by every onPause and cleared by onResume, so the countdown is re-posted only after a
     * real pause.
     */
    private boolean resumePending = false;
    /**
     * Ad id from HomePageAdManager, used as the item id in the page and click logs; it stays null
     * when no ad is shown.
     */
    private String pageRef;
    private View overlayLayout;
    private ImageView leftTopLogo;
    private ImageView adImage;
    private ImageView topAdPic;

    private RelativeLayout topAdContainer;
    private LinearLayout adSkipLayout;
    private TextView adSkipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            // Not the root of its task: close this instance
            finish();
            return;
        }
        mContext = this;
        ImagePipelineInitializer.getInstance().initialize();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.initWindow(getWindow());

        // Config is loaded before checkColdStartAd, which reads HomePageAdManager.shouldShowSplash
        // to choose the mode.
        HomePageAdManager.loadConfig();
        checkColdStartAd();
        if (coldStartAd) {
            HomePageAdManager.setDownloading(true);
            setContentView(R.layout.activity_splash);
            overlayLayout = findViewById(R.id.overlay_layout);
            WindowUtils.fitView(overlayLayout);
            adImage = (ImageView) findViewById(R.id.ad_pic);
            topAdPic = (ImageView) findViewById(R.id.top_ad_pic);
            leftTopLogo = (ImageView) findViewById(R.id.left_top_logo);
            topAdContainer = (RelativeLayout) findViewById(R.id.top_ad_container);

            adSkipLayout = (LinearLayout) findViewById(R.id.ad_skip);
            adSkipButton = (TextView) findViewById(R.id.ad_skip_btn);

            // Image material fills adImage and shows the logo; video material shows only its cover
            // in topAdPic. For any other type, neither view gets a click listener.
            if (HomePageAdManager.getMaterialType() == HomePageAdManager.MATERIAL_TYPE_IMAGE) {
                overlayLayout.setVisibility(View.VISIBLE);
                adImage.setVisibility(View.VISIBLE);
                leftTopLogo.setVisibility(View.VISIBLE);

                try {
                    if (!TextUtils.isEmpty(HomePageAdManager.getLocalMaterialPath())) {
                        adImage.setImageURI(Uri.parse(HomePageAdManager.getLocalMaterialPath()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adImage.setOnClickListener(this);
            } else if (HomePageAdManager.getMaterialType()
                    == HomePageAdManager.MATERIAL_TYPE_VIDEO) {
                overlayLayout.setVisibility(View.VISIBLE);
                topAdContainer.setVisibility(View.VISIBLE);

                try {
                    if (!TextUtils.isEmpty(HomePageAdManager.getLocalMaterialPath())) {
                        topAdPic.setImageURI(Uri.parse(HomePageAdManager.getLocalMaterialPath()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                topAdPic.setOnClickListener(this);
            }
            // For example, a reverse time of 3 shows 3, 2, 1 at one-second steps, and goHome runs
            // on the fourth tick.
            countdownSeconds = HomePageAdManager.getReverseTime();
            showSkipButton = HomePageAdManager.isJumpBtnShow();
            pageRef = HomePageAdManager.getId();
            if (countdownSeconds > 0) {
                countDown();
            } else {
                // With no countdown, goHome starts HomeActivity and finishes at once, but the show
                // is still recorded below.
                adSkipLayout.setVisibility(View.GONE);
                adSkipButton.setVisibility(View.GONE);
                // 不待显示广告，直接进入主页
                goHome();
            }

            HomePageAdManager.recordShow();
            adShown = true;
        }
        // 适应统计需求
        if (coldStartAd) {
            pageName = "open_screen";
        } else {
            pageName = "splash";
        }
        useSimpleLog = false;
        subPage = "";
        prePage = "";
        preSubPage = "";
        // 埋点用
        pageLogger = LogParams.create()
                .withItemId(pageRef);
        // 在新线程中同步cookie
        new Thread() {
            // A weak reference lets the activity be collected if it is destroyed before the cookie
            // sync runs.
            final WeakReference<Context> activityRef = new WeakReference<>(SplashActivity.this);

            @Override
            public void run() {
                Context context = activityRef.get();
                if (context != null) {
                    ZidCookieSync.syncZidCookie(context);
                }
            }
        }.start();
        //启动时开启剪切板统计功能
        ClipboardSchemeManager.getInstance().enable();

        AppLogHelper.Companion.onLaunch(coldStartAd);
    }

    /**
     * Called only from onClick, which has already checked that the scheme is non-empty. Clearing
     * the downloading flag and the pending tick first keeps the countdown from also calling
     * goHome.
     */
    private void openAdScheme() {
        HomePageAdManager.setDownloading(false);
        mHandler.removeCallbacks(countdownTask);

        if (!TextUtils.isEmpty(HomePageAdManager.getScheme())) {
            new SchemeBuilder(HomePageAdManager.getScheme()).launch(mContext);
            // The activity finishes only after the scheme is launched; with an empty scheme, it
            // stays open with the countdown already cancelled.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_pic:
            case R.id.top_ad_pic:
                // Taps on an ad with no scheme are ignored, so no click is recorded and the
                // countdown keeps running.
                if (!TextUtils.isEmpty(HomePageAdManager.getScheme())) {
                    HomePageAdManager.recordClick();
                    openAdScheme();
                    LogEventBuilder.create(this)
                            .asClick().withValue("screen_material")
                            .withExtra(LogParams.create()
                                    .withItemId(pageRef))
                            .send("1207");
                }
                break;

            // adSkipLayout is only clickable while countDown shows the skip button.
            case R.id.ad_skip:
                HomePageAdManager.recordSkip();
                goHome();
                LogEventBuilder.create(this)
                        .asClick().withValue("skip")
                        .withExtra(LogParams.create()
                                .withItemId(pageRef))
                        .send("1207");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonParams.getScreenWidth(mContext);
        // 从后台返回时恢复倒计时
        if (adShown && resumePending) {
            // A positive count waits a full second before the next tick. At zero or below,
            // countdownTask runs at once, which leads to goHome when the count is exactly zero.
            if (countdownSeconds > 0) {
                // 刷新倒计时任务
                mHandler.removeCallbacks(countdownTask);
                mHandler.postDelayed(countdownTask, 1000);
            } else {
                mHandler.removeCallbacks(countdownTask);
                mHandler.post(countdownTask);
            }
            resumePending = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 暂停倒计时任务
        mHandler.removeCallbacks(countdownTask);
        resumePending = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a goHomeTask still queued, so HomeActivity is not started after this activity is
        // gone.
        mHandler.removeCallbacks(goHomeTask);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽开屏页面返回键操作
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void goHome() {
        // Clearing the tick first stops countDown from calling goHome a second time.
        mHandler.removeCallbacks(countdownTask);
        HomePageAdManager.setDownloading(false);
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // The transition override must follow startActivity to apply to this switch.
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        finish();
    }

    private void checkColdStartAd() {
        // A checkerStatus of -2 returns with coldStartAd still false and posts nothing, so this
        // method neither shows the ad nor schedules goHomeTask.
        if (Application.getInstance().checkerStatus == -2) {
            return;
        }
        // An ad is shown only when the manager allows it and the visit type is exactly
        // "cold_start".
        if (HomePageAdManager.shouldShowSplash() && "cold_start"
                .equals(LogVisit.get().getStypeValue())) {
            coldStartAd = true;
            Application.getInstance().launchSource = "2";
        } else {
            // A zero delay still defers goHome until onCreate has returned and the looper runs the
            // task.
            mHandler.postDelayed(goHomeTask, 0);
        }
    }

    Runnable goHomeTask = new Runnable() {
        @Override
        public void run() {
            goHome();
        }
    };

    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countDown();
        }
    };


    private void countDown() {
        // Only an exact zero ends the ad. With showSkipButton off, the skip area is hidden and
        // made unclickable on every tick.
        if (countdownSeconds == 0) {
            goHome();
        } else {
            if (showSkipButton) {
                adSkipLayout.setVisibility(View.VISIBLE);
                adSkipButton.setText(String.valueOf(countdownSeconds));
                adSkipLayout.setOnClickListener(this);
            } else {
                adSkipLayout.setVisibility(View.GONE);
                adSkipButton.setVisibility(View.GONE);
                adSkipLayout.setOnClickListener(null);
            }
            // Inside this branch a positive count always re-posts; a negative count reaching this
            // point shows its value but schedules nothing further.
            if (countdownSeconds > 0) {
                mHandler.postDelayed(countdownTask, 1000);
            }
        }
        // The decrement runs on every call, including the one that calls goHome.
        countdownSeconds--;
    }

    @Override
    protected boolean isStatusBarDisabled() {
        // Returning true opts this full-screen page out of the base class status bar handling.
        return true;
    }
}
