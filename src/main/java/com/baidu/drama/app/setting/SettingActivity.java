/*
 * Shows the app's settings screen (account center, push management, cache size and clearing,
 * feedback, about-us and sign-out), with every row routed through onClick. Cache work runs on the
 * shared IO thread pool and reports back to the main thread through SettingHandler. Message 0
 * carries the formatted cache size, and message 1 releases the isClearingCache flag.
 * updateCacheSize runs on every resume. Clearing starts from a confirmation dialog that also plays
 * a Lottie overlay, whose end callback resets the shown size to zero. Sign-out goes through a
 * bottom SettingDialog and ends by finishing the activity.
 */
package com.baidu.drama.app.setting;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.cyberplayer.sdk.CyberPlayerManager;
import com.baidu.drama.Application;
import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.drama.app.login.LoginFlow;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.login.UserEntity;
import com.baidu.drama.app.setting.logging.SettingLogger;
import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.infrastructure.widget.SettingItemView;
import com.baidu.drama.route.DeepLinkAlias;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.mv.drama.R;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.result.AccountCenterResult;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.pridatec.emoji.EmojiManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import common.event.CommonEvent;
import common.pool.IoThreadPools;
import common.network.download.DownloadManager;
import common.ui.dialog.ConfirmDialogBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The activity is the click listener for every row, and onClick dispatches on the clicked view's
 * id.
 */
@DeepLinkAlias(host = "setting")
@Instrumented
public class SettingActivity extends BaseSwipeActivity implements View.OnClickListener {

    @InjectView(R.id.root_container)
    private ViewGroup rootContainer;

    @InjectView(R.id.bottom_line_view)
    private View bottomLineView;

    @InjectView(R.id.feedback)
    private SettingItemView feedbackItem;

    @InjectView(R.id.about_us)
    private SettingItemView aboutUsItem;

    @InjectView(R.id.logout)
    private TextView logoutView;

    @InjectView(R.id.clear_loading)
    private RelativeLayout clearLoadingLayout;

    /**
     * Created in code in onSetupComplete rather than injected, then added to clearLoadingLayout;
     * it stays invisible until showClearLoading(true).
     */
    private LottieAnimationView clearLoadingAnimation;

    /**
     * Non-null only while the sign-out dialog is open. showLogoutDialog checks it so a second
     * dialog is not stacked, and both dialog buttons set it back to null.
     */
    private SettingDialog signOutDialog;

    @InjectView(R.id.cache)
    private SettingItemView cacheItem;

    /**
     * Set on the main thread by clearCache and reset only by handler message 1, which the worker
     * sends when its deletions end; while it is true, further clear requests return without doing
     * anything.
     */
    private boolean isClearingCache;

    // Account center Callback class
    private static class AccountCallback extends AccountCenterCallback {

        @Override
        public void onSocialBind(String bind) {
        }

        @Override
        public void onBdussChange() {
            super.onBdussChange();
        }

        @Override
        public void onFinish(AccountCenterResult msg) {
            // This result code is the only one handled; it starts the login flow with the
            // application context, because this static class holds no reference to the activity.
            if (msg.getResultCode() == -10001) {
                LoginFlow.startLogin(Application.getInstance(), null);
            }
        }
    }

    @InjectView(R.id.account)
    private SettingItemView accountItem;

    @InjectView(R.id.push)
    private SettingItemView pushItem;

    @InjectView(R.id.back_view)
    private ImageView backView;

    @InjectView(R.id.title_view)
    private TextView mTitle;

    /**
     * Static, with a weak reference, so messages queued by worker threads do not keep a destroyed
     * activity reachable; a message arriving after the activity is collected is dropped.
     */
    private static class SettingHandler extends Handler {

        private final WeakReference<SettingActivity> activityRef;

        public SettingHandler(SettingActivity activity) {
            this.activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // For what 0, obj is the formatted size string from updateCacheSize. For what 1,
            // clearCache's worker has finished, so a new clear may start.
            switch (msg.what) {
                case 0:
                    String cacheSizeStr = msg.obj.toString();
                    activity.cacheItem.setRightHint(cacheSizeStr);
                    break;
                case 1:
                    activity.isClearingCache = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled on
     * the main looper, where the views may be touched.
     */
    private final SettingHandler handler = new SettingHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override is bracketed by enter and exit calls to the trace agent; keep
        // the exit call as the last statement.
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        pageName = "setting";
        setContentView(R.layout.activity_setting);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // Recomputed on every resume, so the hint reflects cache changes made while the screen was
        // hidden; the value arrives later through the handler.
        updateCacheSize();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        setPaddingStatusBar(rootContainer);
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        mTitle.setText(R.string.setting);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.getPaint().setFakeBoldText(true);
        backView.setVisibility(View.VISIBLE);
        bottomLineView.setVisibility(View.GONE);
        // Left blank until the first updateCacheSize result arrives.
        cacheItem.setRightHint("");
        backView.setOnClickListener(this);
        accountItem.setOnClickListener(this);
        pushItem.setOnClickListener(this);
        cacheItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        aboutUsItem.setOnClickListener(this);

        // The loading animation is a 100 dp square (dip2px converts it to pixels for this screen),
        // centred in clearLoadingLayout and kept invisible until a clear starts.
        clearLoadingAnimation = new LottieAnimationView(this);
        clearLoadingAnimation.setImageAssetsFolder("/");
        clearLoadingAnimation.setAnimation("clear_cache_loading.json");
        int size = DisplayUtils.dip2px(this, 100.0f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        clearLoadingAnimation.setVisibility(View.INVISIBLE);
        clearLoadingLayout.addView(clearLoadingAnimation, lp);
        clearLoadingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation finishes, the overlay hides and the hint shows a zero size,
                // whether or not the background clear has completed.
                showClearLoading(false);
                cacheItem.setRightHint(FileUtils.formatFileSize(0L));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * A single Intent is shared by the navigation branches of onClick, and each branch sets its
     * target on it before startActivity.
     */
    Intent intent = new Intent();

    @Override
    public void onClick(View v) {
        XrayTraceInstrument.enterViewOnClick(this, v);
        int id = v.getId();

        switch (id) {
            case R.id.back_view:
                this.finish();
                break;

            case R.id.account:
                openAccountCenter();
                break;

            case R.id.push:
                intent.setClass(this, PushManageActivity.class);
                startActivity(intent);
                // Only the push branch sends a click log event.
                LogEventBuilder.create(SettingActivity.this).asClick().withValue("notice_management").send("1207");
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
            case R.id.cache:
                showClearCacheDialog();
                break;
            case R.id.developer:
                intent.setAction("com.baidu.drama.developer.DeveloperActivity");
                startActivity(intent);
                break;
            case R.id.feedback:
                intent.setClass(this, FeedBackProxyActivity.class);
                startActivity(intent);
                break;
            case R.id.about_us:
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    /**
     * true makes both the layout and the animation visible, starts playback and raises the
     * animation above its siblings; false hides the animation and takes the layout out of layout
     * with GONE.
     */
    private void showClearLoading(boolean show) {
        if (show) {
            clearLoadingLayout.setVisibility(View.VISIBLE);
            clearLoadingAnimation.setVisibility(View.VISIBLE);
            clearLoadingAnimation.playAnimation();
            clearLoadingAnimation.bringToFront();
        } else {
            clearLoadingAnimation.setVisibility(View.INVISIBLE);
            clearLoadingLayout.setVisibility(View.GONE);
        }
    }

    private void updateCacheSize() {
        // Sizing runs on the IO pool because it reads the apk folder and cache sizes from disk;
        // only the handler touches views.
        IoThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Starts from zero on each run, so repeated resumes do not add onto the last total.
                long size = 0;
                try {
                    String imageCachePath = FileUtils.getStoragePath() + File.separator;
                    String apkPath = imageCachePath + "apk";
                    // The total adds three sources: the apk folder under the storage path,
                    // Fresco's main disk cache and the player's video cache.
                    size += FileUtils.getFileSize(new File(apkPath), true);

                    size += Fresco.getImagePipelineFactory().getMainFileCache().getSize();
                    size += CyberPlayerManager.getVideoCacheSize();
                    // sizes under 200 KB are shown as empty
                    if (size < 200 * 1024) {
                        size = 0;
                    }
                } catch (Exception ex) {
                    LogUtils.e("SettingActivity", "clearCache() Exception " + ex.getMessage());
                    ex.printStackTrace();
                }
                // Sent as what 0 with the formatted string in obj, which handleMessage writes into
                // the cache row.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                String cacheSizeStr = FileUtils.formatFileSize(size);
                msg.obj = cacheSizeStr;
                handler.sendMessage(msg);
            }
        });
    }

    private void clearCache() {
        // Guards against overlapping clears: a tap while a worker is still running returns here
        // without queuing another deletion.
        if (isClearingCache) {
            return;
        }
        isClearingCache = true;
        IoThreadPools.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String imageCachePath = FileUtils.getStoragePath() + File.separator;
                    String apkPath = imageCachePath + "apk";
                    // Removes the same three sources that updateCacheSize measures, and also
                    // clears DownloadManager's cache.
                    FileUtils.deleteFile(mContext, apkPath);

                    Fresco.getImagePipeline().clearCaches();
                    // Video cache deletion reports through this listener, which only logs the
                    // deleted count and the freed bytes.
                    CyberPlayerManager.deleteVideoCache(new CyberPlayerManager.OnDeleteListener() {
                        @Override
                        public void onDeleteComplete(int del, long free) {
                            LogUtils.d("SettingActivity", "delete video cache: del=" + del + ", free=" + free);
                        }
                    });
                    DownloadManager.getInstance().clearCache();
                } catch (Exception e) {
                    LogUtils.e("SettingActivity", "clearCache() Exception " + e.getMessage());
                    e.printStackTrace();
                }
                // Sent after the try/catch, so the flag is released on success and on failure
                // alike.
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void openAccountCenter() {
        AccountCenterDTO dto = new AccountCenterDTO();
        // Opens the account center for the current bduss with personal data hidden;
        // AccountCallback handles the result.
        dto.bduss = SapiAuth.getBduss();
        dto.paramsList.add(AccountCenterDTO.HIDE_PERSONAL_DATA);
        PassportSDK.getInstance().loadAccountCenter(new AccountCallback(), dto);
    }

    private void showLogoutDialog() {
        // Returns early if a sign-out dialog is already showing, so repeated taps open only one.
        if (signOutDialog != null && signOutDialog.isShowing()) {
            return;
        }
        // sign_out is logged each time the dialog opens, before the user makes a choice.
        SettingLogger.reportEvent(this, "sign_out");
        SettingDialog.SettingDialogBuilder builder = new SettingDialog.SettingDialogBuilder(
                this);
        builder.setPositiveButtonWithColor(R.string.account_Logout, R.color.logout_color,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        dialog.dismiss();
                        signOutDialog = null;
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        signOutDialog = null;
                        SettingLogger.reportEvent((PageInfoProvider) mContext, "sign_out_cancel");
                    }
                });
        // false selects the layout variant in which the positive button takes the logout_color
        // given above.
        builder.setPresetState(false);
        signOutDialog = builder.build();
        signOutDialog.show();
    }

    private void showClearCacheDialog() {
        new ConfirmDialogBuilder(this)
                .builder()
                .setMessage(getText(R.string.setting_cache_clear).toString())
                .setPositiveButton(getText(R.string.setting_cache_clear_but).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XrayTraceInstrument.enterViewOnClick(this, v);
                        // The overlay starts before the worker is queued, and the overlay's end
                        // callback, not the worker, sets the shown size to zero.
                        showClearLoading(true);
                        clearCache();
                        XrayTraceInstrument.exitViewOnClick();
                    }
                })
                .setNegativeButton(getText(R.string.publish_close_cancel).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only records the click with the trace agent.
                        XrayTraceInstrument.enterViewOnClick(this, v);
                        XrayTraceInstrument.exitViewOnClick();
                    }
                })
                .show();
    }

    private void logout() {
        // Remote config is requested again and the confirmation is logged before the user entity
        // is logged out; recent emojis are cleared and the EventBus event is posted before the
        // screen closes.
        ConfigLoader.getInstance(Application.getInstance()).fetchRemoteConfig();
        SettingLogger.reportEvent(this, "sign_out_confirm");
        UserEntity.get().logout();
        EmojiManager.clearRecentEmojis();
        EventBus.getDefault().post(new CommonEvent().setType(10005));
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
