/*
 * Persists one self-check outcome as JSON in report.json under the app's private files directory.
 * It also maps a stored report back to one of four status constants. writeReport stores a failing
 * checker's JSON and also sends its code and message to AppLog. writePassedReport stores the fixed
 * success JSON without logging. A missing file, or any read or parse error, counts as empty.
 */
package com.baidu.drama.config.checker;

import android.content.Context;

import com.baidu.drama.app.applog.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class ReportStore {

    public static final int REPORT_STATUS_EMPTY = 0;
    public static final int REPORT_STATUS_PASSED = 1;
    public static final int REPORT_STATUS_FAILED = -1;
    public static final int REPORT_STATUS_SOFAILED = -2;

    public static int readReportStatus(Context context) {
        if (!getReportFile(context).exists()) {
            return REPORT_STATUS_EMPTY;
        }

        try {
            FileInputStream fin = new FileInputStream(getReportFile(context));
            byte[] buffer;
            try {
                // For a local file, available() gives the remaining length, so the whole report
                // lands in one buffer.
                buffer = new byte[fin.available()];
                fin.read(buffer);
            } finally {
                fin.close();
            }
            JSONObject jsonObject = new JSONObject(new String(buffer));
            // 解析buffer为json
            int code = jsonObject.optInt("code", 0);

            // Tested before the zero check so that the native-library failure -202 maps to its own
            // status instead of the generic failed one.
            if (isSoLoadFailure(code)) {
                return REPORT_STATUS_SOFAILED;
            }

            if (code == 0) {
                return REPORT_STATUS_PASSED;
            } else {
                return REPORT_STATUS_FAILED;
            }
        } catch (Exception e) {
        }

        // Reached when reading or parsing throws, for example on truncated JSON. The report is
        // treated as absent, so the next service run repeats the checks.
        return REPORT_STATUS_EMPTY;
    }

    public static void writeReport(Context context, CheckerResult result) {
        try {
            // FileWriter truncates any earlier report before writing.
            FileWriter writer = new FileWriter(getReportFile(context));
            writer.write(result.toString());
            writer.close();
        } catch (IOException e) {
            // ignore
        }
        // Logged even if writing the file failed.
        AppLog.sendPackageVerify(context, result.getErrorCode(), result.getErrorMessage());
    }

    public static void writePassedReport(Context context) {
        try {
            FileWriter writer = new FileWriter(getReportFile(context));
            writer.write(CheckerResult.passedReport());
            writer.close();
        } catch (IOException e) {
            // ignore
        }
    }

    public static File getReportFile(Context context) {
        return new File(context.getFilesDir(), "report.json");
    }

    public static boolean isSoLoadFailure(int code) {
        return code == -202;
    }
}
