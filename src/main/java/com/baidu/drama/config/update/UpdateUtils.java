/*
 * Checks for a newer app build through ClientUpdater on a worker thread, keeps the answer in
 * static state, and can show an upgrade dialog whose confirm button starts UpdateService to
 * download the package. checkUpdate sets isChecking, starts the worker, and hands ClientUpdater a
 * callback. On a completed check, that callback stores updateInfo, sets hasNewVersion, reports to
 * the caller and, subject to the daily limit in shouldShowUpdate, posts showPendingUpdate to the
 * UI thread. showUpdateDialog writes the display count and time to preferences, which
 * shouldShowUpdate reads back on the next check. The first-check timestamp is stored once and sent
 * with every request via setTime.
 */
package com.baidu.drama.config.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.drama.app.home.HomeActivity;
import com.baidu.drama.infrastructure.cache.KeyValueStore;
import com.baidu.drama.infrastructure.service.UpdateService;
import com.baidu.drama.infrastructure.utils.DateUtils;
import com.baidu.drama.infrastructure.utils.DialogUtils;
import com.baidu.drama.infrastructure.widget.dialog.PicDialog;
import com.baidu.hao123.framework.manager.ActivityRegistry;
import com.baidu.hao123.framework.net.NetType;
import com.baidu.hao123.framework.utils.FileUtils;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.hao123.framework.utils.TimeUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.util.LogUtil;

import common.network.CommonParams;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class UpdateUtils {

    /**
     * 是否已经获取到新版本信息
     */
    public static boolean hasNewVersion = false;
    /**
     * Last non-null result of a completed check; showPendingUpdate reads it and startUpdateService
     * passes it to the service, so later dialogs use the most recent check.
     */
    private static ClientUpdateInfo updateInfo;

    /**
     * 是否正在检测更新
     */
    private static boolean isChecking = false;

    /**
     * Empty means not loaded yet; once filled, getFirstUpdateTime never touches storage again in
     * this process.
     */
    private static String cachedFirstUpdateTime = "";

    /**
     * onCompleted, onException and onError each report through this; false covers no result,
     * errors, exceptions and non-forced updates when showConfirm is off.
     */
    public interface UpdateCallback {
        void onResult(boolean hasUpdate);
    }


    /**
     * 获取图片弹窗的弹窗次数
     */
    public static int getLcShowCount() {
        // Defaults to 1, so with nothing stored a limited check shows the dialog at most once per
        // day.
        return PreferenceUtils.getInt("lc_show_count", 1);
    }

    /**
     * 获取图片弹窗的实际弹窗次数
     */
    public static int getLcShownCount() {
        // Incremented by showUpdateDialog on each display and reset to 0 by shouldShowUpdate on
        // the first check of a new day.
        return PreferenceUtils.getInt("lc_shown_count");
    }

    /**
     * 保存图片弹窗的实际弹窗次数
     */
    public static void setLcShownCount(int count) {
        PreferenceUtils.putInt("lc_shown_count", count);
    }

    public static void saveLcShownTime() {
        // shouldShowUpdate compares this with the current time by day to decide whether to reset
        // the count.
        PreferenceUtils.putLong("lc_shown_lasttime", System.currentTimeMillis());
    }


    public static long getLcShownTime() {
        return PreferenceUtils.getLong("lc_shown_lasttime", 0);
    }

    /**
     * 检查更新
     *
     * @param activity      Activity 上下文
     * @param canShowDialog 是否显示提示
     * @param showConfirm   非强制更新时是否也弹出升级弹窗
     * @param limitCount    是否限制弹窗次数
     * @param callback      监听回调
     */
    public static void checkUpdate(final Activity activity, boolean canShowDialog, boolean showConfirm,
                                   final boolean limitCount, final UpdateCallback callback) {
        // A second call while a check is running is dropped, and only a manual check
        // (canShowDialog) tells the user. Every ClientUpdater callback clears isChecking, and so
        // does an exception in the worker thread.
        if (isChecking) {
            // 如果正在检查更新，手动升级时提示
            if (canShowDialog) {
                ToastUtil.showResourceWithDuration(R.string.have_updating, Toast.LENGTH_SHORT);
            }
            return;
        }

        // This runs after the in-progress test, so a null activity during a running check still
        // gets the toast when canShowDialog is set.
        if (activity == null) {
            return;
        }

        // The callbacks hold only a weak reference, so a slow check does not keep a finished
        // Activity alive. Each use reads it again and skips UI work when it is gone.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final boolean showToast = canShowDialog;
        final boolean forceShow = showConfirm;
        // Offline, the toast shows even for silent checks, and the callback is never called.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.showResourceWithDuration(R.string.network_invalid, Toast.LENGTH_SHORT);
            return;
        }
        // 关闭update lib 日志
        LogUtil.getInstance(activity.getApplicationContext()).setSysoLog(false);

        // 升级检查
        final Context appContext = activity.getApplicationContext();
        // ClientUpdater.release() is called on the no-result, non-forced, exception and error
        // paths of the callback below.
        final ClientUpdater updater = ClientUpdater.getInstance(activity.getApplicationContext());

        updater.setUseCFG(false);
        updater.setDownloadPublicKey(true);

        final IClientUpdaterCallback updaterCallback = new IClientUpdaterCallback() {

            @Override
            public void onCompleted(ClientUpdateInfo clientUpdateInfo,
                                    RuleInfo ruleInfo) {
                // Cleared first, so a new check can start even if the handling below throws.
                isChecking = false;
                try {
                    if (clientUpdateInfo == null) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        ClientUpdater.release();
                        return;
                    }

                    LogUtils.info("UptateUtils",
                            "checkUpdateByLC onCompleted : " + clientUpdateInfo.toString());

                    // Stored before the forced-update test, so a later showPendingUpdate call can
                    // still show a version this call did not show.
                    updateInfo = clientUpdateInfo;

                    // mStatus "1" marks an available update; hasNewVersion is set only here and
                    // never cleared in this class.
                    if (updateInfo != null && "1".equals(updateInfo.mStatus)) {
                        hasNewVersion = true;
                    }

                    // Without showConfirm, only a forced update (mIsForceUpdate "1") goes on.
                    // Example: mStatus "1", mIsForceUpdate "0", showConfirm false gives callback
                    // false and no dialog, though hasNewVersion is already true.
                    if (!forceShow && (updateInfo == null || !"1".equals(updateInfo.mIsForceUpdate))) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        ClientUpdater.release();
                        return;
                    }

                    // Reported before the frequency check, so the callback can say true
                    // even when no dialog appears.
                    if (callback != null) {
                        callback.onResult("1".equals(updateInfo.mStatus));
                    }

                    // 控制次数
                    // With limitCount set, shouldShowUpdate decides. The dialog is built on the UI
                    // thread because this callback may not run there.
                    if (!limitCount || (limitCount && shouldShowUpdate())) {
                        // Read again at this point; if the Activity has been collected, nothing is
                        // shown.
                        Activity activity = activityRef.get();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    showPendingUpdate(activity, showToast);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the result reports false and releases the
                    // updater.
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    LogUtils.error("UptateUtils", e.toString());
                    ClientUpdater.release();
                }
            }

            @Override
            public void onException(JSONObject errorMassge) {
                // Like onError, except that a connect-timeout error gives manual checks a toast.
                // The toast is posted to the UI thread.
                isChecking = false;
                if (callback != null) {
                    callback.onResult(false);
                }
                if (null != errorMassge) {
                    String errorText = errorMassge.toString();
                    LogUtils.error("UptateUtils",
                            "checkUpdateByLC onException : " + errorText);
                    // The match is a substring of the JSON text, so only errors whose text names
                    // that exception show the timeout toast.
                    if (errorText.contains("ConnectTimeoutException")) {
                        if (showToast) {
                            final Activity activity = activityRef.get();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showResourceWithDuration(R.string.updating_timeout, Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    }
                }
                ClientUpdater.release();
            }

            @Override
            public void onError(JSONObject errorMsg) {
                isChecking = false;
                if (callback != null) {
                    callback.onResult(false);
                }
                if (null != errorMsg) {
                    LogUtils.error("UptateUtils",
                            "checkUpdateByLC onError : " + errorMsg.toString());
                }
                ClientUpdater.release();
            }

            /**
             * 拉取到的信息仅记录日志
             */
            @Override
            public void onFetched(JSONObject fetchInfo) {
                // Clears isChecking but neither calls the callback nor releases the updater.
                isChecking = false;
                LogUtils.info("UptateUtils", "result: " + fetchInfo.toString());
            }
        };

        // The network check runs off the calling thread. isChecking is set before it starts, so
        // an answer that comes at once clears it; an exception clears it too.
        isChecking = true;
        // The updater settings, and the storage read or write in getFirstUpdateTime, run on this
        // thread too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    updater.setOsName("vmdrama");
                    updater.setTypeId("0");
                    updater.setFrom(CommonParams.getTnConfig(appContext));
                    updater.setOsBranch("a0");
                    String first_update_time = getFirstUpdateTime(appContext);
                    updater.setTime(TimeUtils.getIntervalDays(first_update_time));
                    updater.checkUpdate(updaterCallback);
                } catch (Exception e) {
                    // The check is marked finished here, but the caller's callback is not called.
                    isChecking = false;
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * 升级弹窗
     *
     * @param showToast 是否显示toast
     */
    public static void showPendingUpdate(final Activity activity, boolean showToast) {

        // Before any completed check, nothing is shown, not even the no-update toast.
        if (updateInfo == null) {
            return;
        }
        LogUtils.info("UptateUtils",
                "checkUpdateByLC run UpdateModel url: " + updateInfo.mDownurl);

        if (!"1".equals(updateInfo.mStatus)) {
            // 无升级，toast提示
            if (showToast) {
                ToastUtil.showResourceWithDuration(R.string.no_new_version, Toast.LENGTH_SHORT);
            }
            return;
        }

        // Example: mVername "1.2.0" gives "bddrama_V1.2.0.apk".
        String fileName = "bddrama_V" + updateInfo.mVername + ".apk";

        showUpdateDialog(activity, updateInfo, fileName);
    }


    /**
     * 显示更新弹窗
     *
     * @param info     ClientUpdateInfo
     * @param fileName 文件名
     */
    public static void showUpdateDialog(final Activity activity, ClientUpdateInfo info, final String fileName) {
        // Shows nothing unless this activity is the one the registry reports as current, and in
        // that case the display count does not grow.
        if (ActivityRegistry.getInstance().getCurrentActivity() != activity) {
            return;
        }

        // 记录弹窗次数和时间
        setLcShownCount(getLcShownCount() + 1);
        // Recorded before the dialog appears, so every display counts toward the daily limit
        // whether the user accepts or not.
        saveLcShownTime();
        final int position = 20;
        PicDialog dialog = new PicDialog(activity, new PicDialog.PicDialogListener() {
            @Override
            public void onOk() {
                boolean showStats = activity instanceof HomeActivity;
                // apk 下载目录
                final String apkPath = FileUtils.getStoragePath() + File.separator + "apk";
                // On Wi-Fi the download starts at once; any other network type needs the confirm
                // dialog accepted first.
                NetType type = NetworkUtils.getNetType(activity);
                boolean isWifi =
                        (type == NetType.Wifi);
                if (isWifi) {
                    startUpdateService(activity, apkPath);
                } else {
                    DialogUtils.showConfirmDialog(activity, R.string.network_type_nowifi_tips, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUpdateService(activity, apkPath);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
            }
        }, position);

        dialog.setOkText(activity.getText(R.string.update_now));
        dialog.setTitleText(info.mVername + " 版本升级");
        // mChangelog is rendered as HTML markup.
        dialog.setDescription(Html.fromHtml(info.mChangelog));
        // Tapping outside does not dismiss, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 启动更新任务
     *
     * @param target   文件保存路径
     */
    private static void startUpdateService(Context activity, String target) {
        Intent intent = new Intent(activity, UpdateService.class);
        // Sends the stored updateInfo, which is the object showPendingUpdate passed to
        // showUpdateDialog.
        intent.putExtra("client_info", updateInfo);
        intent.putExtra("target_path", target);
        activity.startService(intent);
    }

    /**
     * 是否应该弹出升级弹窗（升级频控）
     *
     * @return true：弹窗
     */
    private static boolean shouldShowUpdate() {
        // A new day resets the count and allows the dialog; on the same day it is allowed while
        // shown < limit. Example: limit 1, shown once today, 1 < 1 is false, so no dialog. Next
        // day the count resets to 0 and the dialog shows, raising it to 1.
        long shownTime = getLcShownTime();
        long currentTime = System.currentTimeMillis();
        if (!DateUtils.isSameDayMillis(currentTime, shownTime)) {
            setLcShownCount(0);
            return true;
        }
        return getLcShownCount() < getLcShowCount();
    }

    /**
     * With nothing cached and a null context, returns "" and caches nothing. The first call that
     * finds storage empty saves the current time as "yyyy-MM-dd HH:mm:ss", and later launches
     * reuse it.
     */
    public static String getFirstUpdateTime(Context context) {
        if (TextUtils.isEmpty(cachedFirstUpdateTime)) {
            if (context == null) {
                return "";
            }
            cachedFirstUpdateTime = KeyValueStore.getInstance().getValue(context, "lc_firstupdate_time");
            if (TextUtils.isEmpty(cachedFirstUpdateTime)) {
                cachedFirstUpdateTime = formatCurrentTime("yyyy-MM-dd HH:mm:ss");
                KeyValueStore.getInstance().putValue(context,
                        "lc_firstupdate_time", cachedFirstUpdateTime);
            }
        }
        return cachedFirstUpdateTime;
    }

    private static String formatCurrentTime(String pattern) {
        // A new formatter is built on each call and uses the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

}
