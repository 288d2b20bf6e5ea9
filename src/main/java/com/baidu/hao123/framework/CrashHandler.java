/*
 * Process-wide uncaught-exception handler, created on the first getInstance call, which installs
 * it as the default while keeping the previous handler. On a crash it may show a toast from a new
 * looper thread. It then gathers app version and Build fields and joins them with the stack traces
 * into one text. That text and a log id go to the application's reportCrash. Finally it waits
 * three seconds and kills the process.
 */
package com.baidu.hao123.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hao123.framework.utils.AppInfoUtils;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.hao123.framework.widget.ToastUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Zero-length array used only as the monitor for lazy creation.
     */
    private static final byte[] mLock = new byte[0];
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance = null;
    private Context mContext;
    private Map<String, String> deviceInfo = new HashMap<>();

    /**
     * Installing the handler in the constructor means creating the singleton is what activates
     * crash handling. The replaced default is kept for fallback.
     */
    private CrashHandler(Context context) {
        mContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static final CrashHandler getInstance() {
        // Locking makes concurrent first calls create and install only one handler.
        synchronized (mLock) {
            if (instance == null) {
                instance = new CrashHandler(BaseApplication.getInstance());
            }
            return instance;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A false result hands the crash to the previous default handler. Otherwise this handler
        // ends the process itself.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 3000 ms pause gives the toast thread time to show before the process is
                // killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtils.error("CrashHandler", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable ex) {
        // A null throwable counts as handled without a toast or report, so the process is still
        // killed.
        if (ex == null) {
            return true;
        }
        if (BaseApplication.getInstance().isCrashToastEnabled()) {
            // The toast runs on a fresh thread that prepares and loops its own Looper, so it does
            // not depend on the crashing thread having one.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    String crashMessage = BaseApplication.getInstance().getCrashMessage();
                    ToastUtil.showTextWithDuration(TextUtils.isEmpty(crashMessage)? AppInfoUtils.getAppName(mContext) + "发生未处理的异常": crashMessage, Toast.LENGTH_LONG);
                    Looper.loop();
                }
            }.start();
        }
        // Device info is gathered at crash time into the instance map, and saveCrashLog then reads
        // it.
        collectDeviceInfo(mContext);
        saveCrashLog(ex);
        return true;
    }

    private void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("CrashHandler", e);
        }
        // Every declared Build field is read reflectively. A field whose value is null throws on
        // toString, which is logged, and that field is skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                LogUtils.error("CrashHandler", e);
            }
        }
    }

    private void saveCrashLog(Throwable ex) {
        // One key=value line is written per map entry, in HashMap iteration order, ahead of the
        // traces.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each cause is printed again on its own after the main trace, which already contains its
        // Caused by sections.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());

        // The id is derived from the complete text, and that same text is passed to reportCrash.
        String logId = LogUtils.createLogId(sb.toString());
        BaseApplication.getInstance().reportCrash(logId, sb.toString());
    }
}
