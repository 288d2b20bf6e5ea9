/*
 * Shows one image full screen: Fresco loads it into a zoomable drawee view, and a tap, the back
 * key or a vertical swipe closes the screen. The static launch method puts the URL, type and video
 * id into the intent and keeps a delete callback in a static field, which onDestroy clears. The
 * image_type extra picks one of two modes. Local mode has a sliding header with back and delete;
 * remote mode has a download button and a long-press save sheet. Saving checks the storage
 * permission, downloads to a temporary file and copies it to the save directory on an I/O pool.
 * Results come back to the UI thread as toasts posted through the download button. onResume and
 * onPause log access and stay time with the tab values read in onSetupComplete.
 */
package com.pridatec.imagebrowser;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.baidu.hao123.framework.activity.BaseActivity;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.hao123.framework.utils.Md5Utils;
import com.pridatec.CommentManager;
import com.baidu.mv.drama.R;
import com.pridatec.callback.DeleteCallback;
import com.pridatec.dialog.ActionSheetDialog;
import com.pridatec.dialog.AlertDialogBuilder;
import com.pridatec.imagechooser.SelectedImages;
import com.pridatec.support.CommentFileUtils;
import com.pridatec.support.PermissionUtils;

import common.statusbar.ProfileUpdateListener;
import common.log.AccessLogger;
import common.log.LogStayTime;
import common.network.download.DownloadListener3;
import common.network.download.DownloadManager;
import common.network.download.DownloadRequest;
import common.pool.IoThreadPools;
import common.utils.DisplayUtils;

import java.io.File;
import java.io.IOException;

/**
 * 评论列表图片展示界面
 */
public class ImageBrowserActivity extends BaseActivity implements ProfileUpdateListener {
    /**
     * Zoomable image view; the gesture listener reads its scale to report whether the image is at
     * normal zoom.
     */
    private com.pridatec.imagebrowser.photodraweeview.PhotoDraweeView photoView;
    private GestureViewLayout gestureLayout;
    private ImageView downloadBtn;
    private TextView pageIndicator;
    private android.view.View bgView;
    private RelativeLayout photoHeader;
    private RelativeLayout photoBack, photoDelete;

    // Header animation
    private boolean headerVisible = true;
    /**
     * Guards toggleHeader against starting a second header animation while one runs; each
     * animation's end listener sets it back to false.
     */
    private boolean headerAnimating = false;
    /**
     * Used only by the header animations; animateOut sets its own 200 ms duration.
     */
    private int animDuration = 200;

    private String imageUrl;
    private String imageType;
    /**
     * True only when image_type is exactly "image_type_local"; otherwise stays false and the
     * screen runs in remote mode.
     */
    private boolean localImage;
    private String videoId;

    /**
     * Static so launch can hand the callback over without an intent extra; it holds the callback
     * from the latest launch and is set to null in onDestroy.
     */
    private static DeleteCallback deleteCallback;

    /**
     * Fixed to "comment_graph" in onCreate and used as both the page and tab name in the resume
     * and pause logs.
     */
    private String logTab;
    /**
     * Filled from the intent's "tab" and "tag" extras in onSetupComplete, with an empty string
     * when the extra is absent.
     */
    private String preTab;
    private String preTag;

    @Override
    protected void onCreate(android.os.Bundle b) {
        super.onCreate(b);

        // Runs before the layout is inflated, so the comment module is ready before any of its
        // helpers are used.
        CommentManager.getInstance().ensureInitialized();

        setContentView(R.layout.activity_image_browser);
        // The fullscreen window flag hides the status bar so the image can take the whole screen.
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        logTab = "comment_graph";
        // initData uses downloadBtn, photoHeader and photoView, so onInitData must already have
        // bound those views when this runs.
        initData();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        gestureLayout = findViewById(R.id.image_browser_gesturelayout);
        photoView = findViewById(R.id.image_content);
        bgView = findViewById(R.id.image_browser_bgview);
        downloadBtn = findViewById(R.id.image_browser_download_btn);
        pageIndicator = findViewById(R.id.image_browser_pageindicator);
        photoHeader = findViewById(R.id.preview_photo_header);
        photoBack = findViewById(R.id.preview_photo_back);
        photoDelete = findViewById(R.id.preview_photo_delete);
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        android.content.Intent intent = getIntent();
        if (intent != null) {
            // Falling back to "" means the logs and UBC JSON always get a string, never null, for
            // pretab and pretag.
            preTab = intent.getStringExtra("tab") == null ? "" : intent.getStringExtra("tab");
            preTag = intent.getStringExtra("tag") == null ? "" : intent.getStringExtra("tag");
        }
    }

    /**
     * 初始化参数
     */
    private void initData() {
        imageUrl = getIntent().getStringExtra("image_url");
        imageType = getIntent().getStringExtra("image_type");
        videoId = getIntent().getStringExtra("vid");

        // Only the exact value "image_type_local" turns on local mode, which hides the download
        // button and shows the header. Null or any other value keeps remote mode.
        if (!android.text.TextUtils.isEmpty(imageType)
                && android.text.TextUtils.equals("image_type_local", imageType)) {
            localImage = true;
            downloadBtn.setVisibility(android.view.View.GONE);
            photoHeader.setVisibility(android.view.View.VISIBLE);
        }

        android.net.Uri uri = android.net.Uri.parse(imageUrl);
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
        builder.setUri(uri);
        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // from scratch.
        builder.setOldController(photoView.getController());
        builder.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, android.graphics.drawable.Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // Skips the resize if no image info came back or the view is gone.
                if (imageInfo == null || photoView == null) {
                    return;
                }
                // Gives the photo view the decoded width and height once the final image is set,
                // so it can size its content to the image.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        // A failed load can be retried by tapping the placeholder.
        builder.setTapToRetryEnabled(true);
        photoView.setController(builder.build());
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        photoView.setOnViewTapListener(new com.pridatec.imagebrowser.photodraweeview.OnViewTapListener() {
            @Override
            public void onViewTap(android.view.View view, float x, float y) {
                // In local mode a tap only slides the header in or out; in remote mode it closes
                // the screen.
                if (localImage) {
                    toggleHeader();
                    return;
                }
                finish();
                // Passing 0, 0 turns off the window exit animation so the screen closes at once.
                overridePendingTransition(0, 0);
            }
        });
        photoView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(android.view.View v) {
                // Returning false in local mode leaves the long press unconsumed, so no save sheet
                // appears.
                if (localImage) {
                    return false;
                }
                showSaveDialog();
                return true;
            }
        });

        gestureLayout.setOnGestureListener(new GestureViewLayout.OnGestureListener() {
            @Override
            public boolean isAtNormalScale() {
                // Exact comparison: any zoom other than exactly 1 reports that the image is not at
                // normal scale.
                return photoView.getScale() == 1;
            }
        });
        gestureLayout.setOnSwipeListener(new GestureViewLayout.OnSwipeListener() {
            @Override
            public void onSwipeUp() {
                // Swiping up slides the layout off the top; swiping down slides it off the bottom.
                animateOut(true);
            }

            @Override
            public void onSwipeDown() {
                animateOut(false);
            }

            @Override
            public void onSwipeCancel() {
                // In local mode the download button is never shown, so a cancelled swipe returns
                // it to gone while the indicator and background are restored.
                pageIndicator.setVisibility(android.view.View.VISIBLE);
                bgView.setAlpha(1);
                if (localImage) {
                    downloadBtn.setVisibility(android.view.View.GONE);
                    return;
                }
                downloadBtn.setVisibility(android.view.View.VISIBLE);
            }

            @Override
            public void onSwipeProgress(float offset) {
                // INVISIBLE rather than GONE keeps the layout stable while the finger drags.
                downloadBtn.setVisibility(android.view.View.INVISIBLE);
                pageIndicator.setVisibility(android.view.View.INVISIBLE);
                // The background fades with the drag distance. On a 2000 px tall display, an
                // offset of -500 gives progress 0.25 and alpha 0.75.
                float progress = Math.abs(offset) / DisplayUtils.getDisplayHeight(getApplicationContext());
                bgView.setAlpha(1 - progress);
            }
        });

        downloadBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                // checkStoragePermission returns false when it has just asked for permission. In
                // that case the download starts later from onRequestPermissionsResult instead.
                if (checkStoragePermission()) {
                    downloadImage(imageUrl);
                }

                /**
                 * UBC 统计
                 * pretab,pretag 上级页面的 tab,tag
                 */
                org.json.JSONObject ubc = new org.json.JSONObject();
                try {
                    ubc.put("k", "click");
                    ubc.put("v", "comment_graph_dl");
                    ubc.put("vid", videoId);
                    ubc.put("tab", "comment_graph");
                    ubc.put("pretab", preTab);
                    ubc.put("pretag", preTag);
                } catch (org.json.JSONException e) {
                }
                common.log.UbcLog.logDeprecated(ImageBrowserActivity.this, ubc, true, false);
            }
        });

        //返回按钮
        photoBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                animateOut(false);
            }
        });
        //删除按钮
        photoDelete.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The callback is null if launch was given none or after onDestroy has cleared it.
                if (deleteCallback != null) {
                    deleteCallback.onDelete();
                }
                // Clears the chooser's selection before the slide-out animation closes the screen.
                SelectedImages.clearAll();
                animateOut(false);
            }
        });
    }

    /**
     * Starts the browser and keeps deleteCallback for it. The callback is read only when delete is
     * tapped, which is after this method returns.
     */
    public static void launch(android.content.Context context, String url, String type, String vid, DeleteCallback deleteCallback) {
        android.content.Intent i = new android.content.Intent(context, ImageBrowserActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application context,
        // start the screen.
        i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("image_url", url);
        i.putExtra("image_type", type);
        i.putExtra("vid", vid);
        context.startActivity(i);
        // Only an Activity context can turn off the enter transition.
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).overridePendingTransition(0, 0);
        }
        ImageBrowserActivity.deleteCallback = deleteCallback;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the callback is not kept after this screen is gone.
        deleteCallback = null;
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.transparent;
    }

    /**
     * 保存图片
     */
    private void downloadImage(String url) {
        // Hashing the URL together with the current time gives a new name on each save, so saving
        // the same image twice makes two files.
        String fileName = Md5Utils.md5(url + System.currentTimeMillis());
        String path;
        // Type "1" gets the name from buildTypedFileName, and every other type uses buildFileName.
        // The result is only the final copy target.
        if (android.text.TextUtils.equals(imageType, "1"))
        {
            path = CommentFileUtils.getSaveDirectory() + "/" + CommentFileUtils.buildTypedFileName(fileName);
        } else {
            path = CommentFileUtils.getSaveDirectory() + "/" + CommentFileUtils.buildFileName(fileName);
        }
        // The download always goes to a buildFileName name; onSuccess later copies it to path and
        // deletes this temporary file.
        final DownloadRequest request = new DownloadRequest(url, CommentFileUtils.buildFileName(fileName));
        DownloadManager.getInstance().download(request, new DownloadListener3() {
            @Override
            public void onProgress(int total, int curr) {
            }

            @Override
            public void onFileProgress(File file, int total, int curr) {
            }

            @Override
            public void onSuccess(final File file) {
                // The copy, delete and scan run on the I/O pool, off the download callback's
                // thread.
                IoThreadPools.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CommentFileUtils.copyFile(file.getAbsolutePath(), path);
                            CommentFileUtils.deleteFile(file.getAbsolutePath());
                            // The scan runs only after the copy has succeeded, so it always points
                            // at a finished file.
                            CommentFileUtils.scanFile(path);
                            if (downloadBtn != null) {
                                // Posting through downloadBtn puts the toast and the success log
                                // on the UI thread; the null check skips them if the view
                                // reference is gone.
                                downloadBtn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showText("保存图片成功");

                                        /**
                                         * UBC 统计
                                         * pretab,pretag 上级页面的 tab,tag
                                         */
                                        org.json.JSONObject ubc = new org.json.JSONObject();
                                        try {
                                            ubc.put("k", "notice");
                                            ubc.put("v", "comment_graph_dl_succ");
                                            ubc.put("vid", videoId);
                                            ubc.put("tab", "comment_graph");
                                            ubc.put("pretab", preTab);
                                            ubc.put("pretag", preTag);
                                        } catch (org.json.JSONException e) {
                                        }
                                        common.log.UbcLog.logDeprecated(ImageBrowserActivity.this, ubc, true, false);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // Any IOException from copying, deleting or scanning shows the same
                            // failure toast as a failed download.
                            if (downloadBtn != null) {
                                downloadBtn.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showText("保存失败，请稍后重试");
                                    }
                                });
                            }
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                // A failed download shows the failure toast on the UI thread, using the same post
                // through the button.
                if (downloadBtn != null) {
                    downloadBtn.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showText("保存失败，请稍后重试");
                        }
                    });
                }
            }
        });
    }

    private void animateOut(final boolean upward) {
        // Target is one display height beyond the screen: -2000 for upward or 2000 for downward on
        // a 2000 px tall display.
        float yTo = upward ? -DisplayUtils.getDisplayHeight(getApplicationContext()) : DisplayUtils.getDisplayHeight(getApplicationContext());
        // The translation starts from the layout's current y value and moves to yTo, with no
        // horizontal movement.
        TranslateAnimation anim = new TranslateAnimation(0, 0, gestureLayout.getY(), yTo);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                downloadBtn.setVisibility(android.view.View.GONE);
                pageIndicator.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The screen closes only once the slide ends, and the exit transition is turned
                // off.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        anim.setDuration(200);
        // Fill-after keeps the layout off screen between the end of the animation and finish
        // taking effect.
        anim.setFillAfter(true);
        gestureLayout.startAnimation(anim);
    }

    @Override
    public boolean isLightBackground() {
        return true;
    }

    /**
     * 授予权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 1003 is the request code used by checkStoragePermission.
            case 1003:
                if (grantResults == null) {
                    return;
                }
                // Only one permission is ever requested, so at most one download starts from this
                // loop.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        downloadImage(imageUrl);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // After a denial, a false rationale result means Android will not show the
                        // prompt again. The dialog instead offers to open the system settings.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            new AlertDialogBuilder(this).build()
                                    .setTitle(getString(R.string.title_cant_save_video))
                                    .setMessage(getString(R.string.msg_cant_save_video))
                                    .setNegativeButton(getString(R.string.dialog_cancel))
                                    .setPositiveButton(getString(R.string.btn_open), new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(android.view.View v) {
                                            // If the settings screen could not be opened, a toast
                                            // reports the missing permission instead.
                                            if (!CommentManager.getInstance().openPermissionSettings(ImageBrowserActivity.this)) {
                                                ToastUtil.showText(ImageBrowserActivity.this.getResources().getString(R.string.contacts_no_permission));
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 检查是否申请了写入外部存储权限
     */
    private boolean checkStoragePermission() {
        String[] requestPermissions = new String[1];
        requestPermissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Runtime permissions exist only from API 23 (M). Below that, or when already granted,
        // this returns true at once; otherwise it sends request 1003 and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasPermissions(this, requestPermissions)) {
            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    1003);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 长按弹出底部对话框
     */
    private void showSaveDialog() {
        // A bottom sheet with a single "save" item that goes through the same permission check as
        // the download button.
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.addItem(getString(R.string.save_to_camera), new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(int postion) {
                if (checkStoragePermission()) {
                    downloadImage(imageUrl);
                }
            }
        });
        dialog.build().setCancelable(true).setCanceledOnTouchOutside(true).show();
    }

    private void toggleHeader() {
        // Taps during the animation are ignored, so the header cannot be moved twice in one 200 ms
        // window.
        if (headerAnimating) {
            return;
        }
        // Header 动画(上下)
        float startTop = photoHeader.getY();
        headerAnimating = true;
        if (headerVisible) {
            //隐藏
            ObjectAnimator anim = ObjectAnimator.ofFloat(photoHeader, "y", startTop, startTop - photoHeader.getHeight());
            anim.setDuration(animDuration);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    headerAnimating = false;
                    // headerVisible flips only when the animation ends, so the next tap picks the
                    // opposite direction.
                    headerVisible = !headerVisible;
                }
            });
        } else {
            //显示
            ObjectAnimator anim = ObjectAnimator.ofFloat(photoHeader, "y", startTop, startTop + photoHeader.getHeight());
            anim.setDuration(animDuration);
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    headerAnimating = false;
                    headerVisible = !headerVisible;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the page access with the tab and tag of the page that opened it. Each resume is
        // paired with the stay-time pause in onPause.
        AccessLogger.logAccess(this, logTab, "", preTab, preTag);
        LogStayTime.get(this).parceResume(this, logTab, logTab, "", preTab, preTag, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogStayTime.get(this).parcePause(this, logTab, logTab, "", preTab, preTag);
    }
}
