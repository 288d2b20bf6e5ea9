/*
 * Static helpers for player code: a main-thread test, URL classification by substring and by host
 * parsing, a throttled check that the external video cache is writable, recursive file deletion,
 * iteration over a copy of a controller map, a cached scan of /proc/cpuinfo, and a player-type
 * name lookup. Cached results live in static fields with no synchronization.
 */
package com.baidu.minivideo.player.util;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.minivideo.player.foundation.dispatch.controller.ControllerBinder;
import com.baidu.minivideo.player.foundation.dispatch.controller.PlayerController;
import com.baidu.minivideo.player.foundation.proxy.CacheDirectories;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class PlayerUtils {

    /**
     * Result of the last real write check. isStorageWritable returns it between checks.
     */
    private static boolean storageWritable = false;
    /**
     * Counts calls to isStorageWritable. Every tenth call may re-run the check.
     */
    private static int checkCounter = 0;

    public static boolean isMainThread() {
        // The thread must own the main looper and also be that looper's thread.
        return Looper.getMainLooper() == Looper.myLooper() && Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static boolean isLocalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return !path.contains("http");
    }

    public static boolean isLoopbackUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (path.contains("http")) {
            if (path.contains("127.0.0.1")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isDebugMode() {
        // The key is the public debugKey field, so changing that field changes which preference
        // this reads.
        return PreferenceUtils.getBoolean(debugKey);
    }

    public static boolean isIpHostUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String host = Uri.parse(path).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return isIpv4Address(host);
    }

    private static boolean isIpv4Address(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String[] split = TextUtils.split(host, "\\.");
        int length = split.length;
        if (length != 4) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            int value = parseIpSegment(split[i]);
            // A non-numeric part parses to -1 and is rejected, as in "1.2.3.x". Every one of the
            // four parts must fall within 0 to 255.
            if (value > 255 || value < 0) {
                return false;
            }
        }
        return true;
    }

    private static int parseIpSegment(String segment) {
        try {
            return Integer.valueOf(segment);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isStorageWritable(Context context) {
        // The check re-runs on calls 0, 10, 20 and so on. On the main thread, only call 0 checks,
        // and later main-thread calls return the cached value. For example, call 10 on a
        // background thread re-checks, while call 10 on the main thread does not.
        if (checkCounter % 10 == 0) {
            if (!isMainThread() || checkCounter == 0) {
                storageWritable = checkCacheDir(context);
            }
        }
        checkCounter++;
        return storageWritable;
    }

    private static boolean checkCacheDir(Context context) {
        try {
            File dir = CacheDirectories.getExternalVideoDir(context);
            // A missing directory counts as writable if mkdirs succeeds, with no test write. An
            // existing directory gets a test write.
            if (!dir.exists()) {
                return dir.mkdirs();
            } else {
                return testCacheWrite(context);
            }
        } catch (Throwable e) {
            PlayerLog.e(e);
        }
        return false;
    }

    /**
     * Try write to android storage.
     */
    private static boolean testCacheWrite(Context context) {
        try {
            // The temporary file name is the current time in milliseconds, inside the external
            // video directory.
            String path = CacheDirectories.getExternalVideoDir(context).getAbsolutePath() + File.separator + System.currentTimeMillis();
            File temp = new File(path);
            if (!temp.exists()) {
                temp.delete();
            }
            // The file is created and deleted right away. Any exception from the create makes the
            // method return false, and otherwise it returns true.
            temp.createNewFile();
            temp.delete();
            return true;
        } catch (Throwable e) {
            PlayerLog.e(e);
        }
        return false;
    }

    public static void deleteRecursively(File target) {
        try {
            if (target.exists()) {
                if (target.isDirectory()) {
                    // If listFiles returns null, the resulting exception is caught below and
                    // logged, and this directory stays in place.
                    File[] files = target.listFiles();
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        } else {
                            deleteRecursively(file);
                        }
                    }
                }
                // Children are removed first because File.delete does not remove a non-empty
                // directory.
                target.delete();
            }
        } catch (Exception e) {
            PlayerLog.e(e.getMessage());
        }
    }

    /**
     * Passes every non-null controller to the binder, iterating over a copy of the map.
     */
    public static void forEachValue(Map<String, PlayerController> playerCache, ControllerBinder binder) {
        if (binder == null || playerCache == null || playerCache.size() == 0) {
            return;
        }
        try {
            // The binder runs against a copy, so it can change playerCache without a
            // ConcurrentModificationException.
            Map<String, PlayerController> clone = new HashMap<>(playerCache);
            for (Map.Entry<String, PlayerController> entry : clone.entrySet()) {
                PlayerController routeController = entry.getValue();
                if (routeController == null) {
                    continue;
                }

                binder.bindController(routeController);
            }
        } catch (Throwable e) {
            // A Throwable from any binder call stops the remaining entries and is only logged.
            PlayerLog.e(e);
        }
    }

    private static boolean hardwareChecked = false;

    private static boolean isHighEndHardware = false;

    public static boolean checkHighEndCpu() {
        // The result is cached only after a full read of /proc/cpuinfo. If reading fails,
        // hardwareChecked stays false and the next call scans again.
        if (hardwareChecked) {
            return isHighEndHardware;
        }
        hardwareChecked = false;
        isHighEndHardware = false;
        try {
            // 读取cpu信息
            try (FileReader frCpuInfo = new FileReader("/proc/cpuinfo");
                 BufferedReader reader = new BufferedReader(frCpuInfo)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // no content
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }

                    // The line is lowercased so "Hardware" matches. A line must contain "hardware"
                    // and either "845" or "855", and the first such line ends the scan.
                    line = line.toLowerCase();
                    if (line.contains("hardware") && (line.contains("845")
                            || line.contains("855"))) {
                        isHighEndHardware = true;
                        break;
                    }
                }
                // Reached only when the whole read completes without an exception.
                hardwareChecked = true;
            }
        } catch (Throwable e) {
            PlayerLog.e(e);
        }

        return isHighEndHardware;
    }

    public static String getPlayerTypeName(int type) {
        // Only 2 and 1 have names. Every other value maps to "unknown".
        if (type == 2) {
            return "system";
        } else if (type == 1) {
            return "ijkplayer";
        } else {
            return "unknown";
        }

    }


    /**
     * Public and not final, so any caller can change the preference key that isDebugMode reads.
     */
    public static String debugKey = "playerDebug";
}
