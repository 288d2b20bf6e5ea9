/*
 * A service that downloads an app update package and shows its progress in notification id 100.
 * onCreate registers a receiver for the update library's progress, status and signature-failure
 * broadcasts. The first start intent carrying a ClientUpdateInfo builds the notification from a
 * custom progress layout and starts ClientUpdater's download on a background thread. The receiver
 * updates the layout and re-posts the notification. It cancels the notification and stops the
 * service when the download finishes or is cancelled, or when the signature check fails. A failed
 * download instead leaves a failure notice and then stops the service.
 */
package com.baidu.drama.infrastructure.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.hao123.framework.service.BaseService;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

public class UpdateService extends BaseService {

    /**
     * Null if building it threw. Progress updates then still edit contentView but post nothing.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    private PendingIntent contentIntent;
    /**
     * Shared with the receiver, which changes it and then re-posts the same Notification so the
     * changes appear.
     */
    private RemoteViews contentView;
    private ClientUpdateInfo clientUpdateInfo;
    /**
     * Set only after a valid ClientUpdateInfo arrives, so an intent without one does not block a
     * later start.
     */
    private boolean mStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with the unregister call in onDestroy, so the receiver lives as long as the
        // service.
        registerReceiver();

    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Later start commands do not begin a second download.
        if (mStarted) {
            return super.onStartCommand(intent, flags, startId);
        }
        startUpdate(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void startUpdate(final Intent intent) {
        // A null intent, or one without client_info, is ignored and leaves mStarted false.
        if (intent == null) {
            return;
        }
        clientUpdateInfo = (ClientUpdateInfo) intent.getSerializableExtra("client_info");
        //app存储地址
        final String targetPath = intent.getStringExtra("target_path");
        if (clientUpdateInfo == null) {
            return;
        }
        mStarted = true;
        notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Clears any earlier notification with id 100 before a new one is posted.
        notificationManager.cancel(100);
        contentIntent = PendingIntent.getActivity(this, 100 // 自定义id
                , new Intent() // 需要传递的数据
                , 0);// 启动模式
        contentView = new RemoteViews(getPackageName(), R.layout.view_updateservice_notify);
        // The bar has a maximum of 100, so the progress extras are shown as percentages.
        contentView.setProgressBar(R.id.pgbProcess, 100, 0, false);
        contentView.setTextViewText(R.id.tvtitle, getString(R.string.app_name));

        Notification.Builder builder = new Notification.Builder(this);
        // Any Throwable is caught, including missing methods on older platforms, so the download
        // still starts with notification left null.
        try {
            notification = builder.setCustomContentView(contentView)
                    .setSmallIcon(R.drawable.app_icon).setTicker("开始下载安装包...")
                    .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).build();
            notificationManager.notify(100, notification);
        } catch (Throwable e) {

        }

        // startDownload runs off the main thread on which onStartCommand is called.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ClientUpdater.getInstance(getApplicationContext()).startDownload(clientUpdateInfo, targetPath);
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Download download = (Download) intent.getSerializableExtra("download");
            // Broadcasts whose download source key does not contain this app's package name are
            // skipped.
            if (!download.mSourceKey.contains(getApplicationContext().getPackageName()))
                return;
            if ("com.baidu.clientupdate.download.PROGRESS_CHANGE".equals(intent.getAction())) {
                //新进度
                int progress = intent.getIntExtra("progress", 0);
                //更新界面上的数
                contentView.setProgressBar(R.id.pgbProcess, 100, progress, false);
                // Example: progress 42 sets the title to "正在下载 42%".
                contentView.setTextViewText(R.id.tvtitle, "正在下载 " + progress + "%");
                if (notification != null) {
                    notificationManager.notify(100, notification);
                }

            } else if ("com.baidu.clientupdate.download.STATUS_CHANGE".equals(intent.getAction())) {
                // A finished or cancelled download both clear the notification and stop the
                // service.
                if (DownloadState.FINISH == download.getState()) {

                    notificationManager.cancel(100);
                    stopSelf();
                } else if (DownloadState.CANCEL == download.getState()) {
                    notificationManager.cancel(100);
                    stopSelf();
                } else if (DownloadState.FAILED == download.getState()) {
                    // On failure the notification stays, showing the failure title, and the
                    // service still stops.
                    contentView.setTextViewText(R.id.tvtitle, "下载失败 ");
                    if (notification != null) {
                        notificationManager.notify(100, notification);
                    }
                    stopSelf();
                }
            } else if ("com.baidu.clientupdate.RSA.STATUS_FAIL".equals(intent.getAction())) {
                // A failed package signature check shows a long toast, clears the notification and
                // stops the service.
                ToastUtil.showTextWithDuration("安装包存在被劫持风险，已删除", Toast.LENGTH_LONG);
                notificationManager.cancel(100);
                stopSelf();
            }

        }

    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.clientupdate.download.PROGRESS_CHANGE");
        filter.addAction("com.baidu.clientupdate.download.STATUS_CHANGE");
        filter.addAction("com.baidu.clientupdate.RSA.STATUS_FAIL");
        // The three actions are registered through a copy of the filter.
        registerReceiver(downloadReceiver, new IntentFilter(filter));
    }

    private void unregisterReceiver() {
        unregisterReceiver(downloadReceiver);
    }
}
