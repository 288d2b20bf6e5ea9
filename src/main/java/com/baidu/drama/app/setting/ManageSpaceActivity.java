/*
 * Shows and clears local cache: the apk directory under storage, the image disk cache, the player
 * video cache and, on clear, the download manager's cache. Each resume sums the sizes on an IO
 * pool thread and posts the formatted total to CacheHandler, which updates the cache row. Tapping
 * the row opens a confirm dialog whose positive button runs clearCache on the pool. The worker
 * reports message 1 on success or 2 on failure, and the handler then resets isClearing and shows
 * zero or recalculates.
 */
package com.baidu.drama.app.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.cyberplayer.sdk.CyberPlayerManager;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.drama.infrastructure.widget.SettingItemView;
import com.baidu.drama.infrastructure.widget.TitleBar;
import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.facebook.drawee.backends.pipeline.Fresco;

import common.log.AccessLogger;
import common.network.download.DownloadManager;
import common.pool.IoThreadPools;
import common.statusbar.ProfileUpdateListener;
import common.ui.dialog.ConfirmDialogBuilder;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * @description: 管理空间
 */
@Instrumented
public class ManageSpaceActivity extends BaseActivity implements View.OnClickListener,
        ProfileUpdateListener {
    @InjectView(R.id.titlebar)
    private TitleBar titleBar;

    @InjectView(R.id.system_clear_cache)
    private SettingItemView cacheItem;

    /**
     * isClearing is set when a clear starts and cleared only when message 1 or 2 arrives.
     */
    private boolean isClearing;

    /**
     * Built with the activity, so the no-argument Handler constructor binds it to the looper of
     * the constructing thread. Pool workers post here instead of touching views.
     */
    private final CacheHandler cacheHandler = new CacheHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);

        pageName = "space_manage";
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        titleBar.setTitle(getString(R.string.manage_space_text));
        cacheItem.setLeftText(getString(R.string.setting_cache));
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // 判空处理
        if (cacheItem != null && titleBar != null) {
            cacheItem.setOnClickListener(this);
            titleBar.setOnBackClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XrayTraceInstrument.enterViewOnClick(this, v);
                    finish();
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
        } else {
            return;
        }
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // Logging and recalculation run on every resume, so the size hint refreshes after
        // returning from another screen.
        AccessLogger.logAccess(this, pageName, subPage, prePage, preSubPage);
        calculateCacheSize();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    private void calculateCacheSize() {
        IoThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each run sums into its own local total.
                long total = 0;
                try {
                    // apk cache size
                    String filePath = FileUtils.getStoragePath() + File.separator;
                    // The apk directory is the storage path, a separator, then apk. clearCache
                    // builds the same path for deletion.
                    String apkPath = filePath + "apk";
                    total += FileUtils.getFileSize(new File(apkPath), true);
                    // image cache size
                    total += Fresco.getImagePipelineFactory().getMainFileCache().getSize();
                    // player video cache size(full file)
                    total += CyberPlayerManager.getVideoCacheSize();
                    // size<200kb认为是0
                    if (total < 1024 * 200) {
                        // Example: 150 KB sums to 153600 bytes, which is under 204800, so the row
                        // shows the formatted zero. 300 KB stays as summed.
                        total = 0;
                    }
                } catch (Exception ignored) {
                }
                // A failing step leaves the total at what was summed before it, and the result is
                // still posted. The what value 0 marks a size result, and obj carries the
                // formatted string.
                Message msg = cacheHandler.obtainMessage();
                msg.what = 0;
                msg.obj = FileUtils.formatFileSize(total);
                cacheHandler.sendMessage(msg);
            }
        });

    }

    private void clearCache() {
        // This ignores taps while a clear is running. The flag is reset only by message 1 or 2,
        // one of which is always sent because every exception is caught first.
        if (isClearing) {
            return;
        }
        isClearing = true;
        IoThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                try {
                    // delete apk
                    String filePath = FileUtils.getStoragePath() + File.separator;
                    String apkPath = filePath + "apk";
                    FileUtils.deleteFile(mContext, apkPath);
                    // delete image cache
                    Fresco.getImagePipeline().clearCaches();
                    // delete player video cache
                    CyberPlayerManager.deleteVideoCache(new CyberPlayerManager.OnDeleteListener() {
                        @Override
                        public void onDeleteComplete(int del, long free) {
                            // The callback reports the deleted count and freed amount only to the
                            // log.
                            LogUtils.d("ManageSpaceActivity",
                                    "delete video cache: del=" + del + ", free=" + free);
                        }
                    });
                    // The download manager's cache is cleared last, so a throw in any earlier step
                    // skips it.
                    DownloadManager.getInstance().clearCache();

                } catch (Exception e) {
                    LogUtils.e("ManageSpaceActivity",
                            "clearCache() Exception " + e.getMessage());
                    e.printStackTrace();
                    failed = true;
                }

                // 1 is sent on success and 2 if a step threw. Completion of the video cache delete
                // goes only to the log listener above and is not awaited here.
                cacheHandler.sendEmptyMessage(failed ? 2 : 1);
            }
        });
    }

    private void showClearDialog() {
        // The negative button does nothing beyond its trace calls.
        new ConfirmDialogBuilder(this).builder()
                .setMessage(getText(R.string.setting_cache_clear).toString())
                .setPositiveButton(getText(R.string.setting_cache_clear_but).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                XrayTraceInstrument.enterViewOnClick(this, view);
                                // A second confirm while a clear is running is ignored by the
                                // isClearing check in clearCache.
                                clearCache();
                                XrayTraceInstrument.exitViewOnClick();
                            }
                        })
                .setNegativeButton(getText(R.string.publish_close_cancel).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                XrayTraceInstrument.enterViewOnClick(this, view);
                                XrayTraceInstrument.exitViewOnClick();
                            }
                        })
                .show();
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        switch (view.getId()) {
            // Only the cache row id is handled here, and the back button has its own listener.
            case R.id.system_clear_cache:
                showClearDialog();
                break;
            default:
                break;
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public int getBackgroundColorRes() {
        return com.baidu.mv.drama.R.color.white;
    }

    @Override
    public boolean isLightBackground() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

    private static class CacheHandler extends Handler {
        private final WeakReference<ManageSpaceActivity> activityRef;

        public CacheHandler(ManageSpaceActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the activity has been collected is dropped.
            ManageSpaceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0: // calc cache size
                    // obj is the string built by FileUtils.formatFileSize in calculateCacheSize.
                    String size = msg.obj.toString();
                    // Replaces the row's right hint with the worker's formatted size.
                    activity.cacheItem.setRightHint(size);
                    break;

                case 1: // clear cache done
                    activity.isClearing = false;
                    // On success the hint is set to a fixed 0.0MB without recalculating. The
                    // failure branch recalculates so the row shows what remains.
                    activity.cacheItem.setRightHint("0.0MB");
                    ToastUtil.showText(activity.getString(R.string.manage_space_clear_suceess));
                    break;

                case 2: // clear cache failed
                    activity.isClearing = false;
                    activity.calculateCacheSize();
                    break;

                default:
                    break;
            }
        }
    }
}
