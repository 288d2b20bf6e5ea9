/*
 * Android service that runs the checkers on a single background thread named "checker" and then
 * stops itself. onCreate registers the native-library, asset and signature checks in that order.
 * The background task does nothing if any report is already stored. Otherwise it runs checks until
 * the first failure and stores it, or stores the passed report when all pass. Afterwards stopSelf
 * is posted to mHandler.
 */
package com.baidu.drama.config.checker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SelfCheckerService extends Service {
    private List<CheckerResult> checkers = new ArrayList<>(4);
    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * service. The system creates services on the main thread.
     */
    private Handler mHandler = new Handler();
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, "checker");
        }
    });

    public static void start(Context context) {
        Intent service = new Intent(context, SelfCheckerService.class);
        try {
            // startService can throw, for example when background starts are not allowed. The
            // exception is swallowed and no check runs.
            context.startService(service);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        checkers.add(new NativeLibChecker(this));
        checkers.add(new AssetChecker(this));
        checkers.add(new SignatureChecker(this));

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                runChecks();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                });
            }

            private void runChecks() {
                Context context = SelfCheckerService.this;
                // Any stored report, passed or failed, blocks a rerun, so checks repeat only after
                // report.json is deleted or unreadable.
                if (ReportStore.readReportStatus(context) != ReportStore.REPORT_STATUS_EMPTY) {
                    return;
                }

                for (CheckerResult checker : checkers) {
                    checker.check();
                    if (!checker.isPassed()) {
                        ReportStore.writeReport(context, checker);
                        // Stops at the first failing checker. For example, after a native-library
                        // failure the assets and signature are never checked.
                        return;
                    }
                }

                ReportStore.writePassedReport(context);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a check already running finish but accepts no new tasks.
        mExecutor.shutdown();
    }
}
