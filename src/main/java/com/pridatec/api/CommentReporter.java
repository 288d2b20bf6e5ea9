package com.pridatec.api;

import android.text.TextUtils;

import com.baidu.hao123.framework.BaseApplication;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

/**
 * Sends comment reports and tells the listener how each one went.
 */
public class CommentReporter {

    private ReportListener reportListener;

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    /**
     * Reports the comment commentId of thread threadId for the reason with code reason.
     */
    public void report(String threadId, String commentId, String reason) {
        CommentApi.report(threadId, commentId, reason, new CommentApi.Result() {
            @Override
            void onSuccess(JSONObject data) {
                if (reportListener != null) {
                    reportListener.onSuccess();
                }
            }

            @Override
            void onFail(String message) {
                if (reportListener != null) {
                    reportListener.onFailure(TextUtils.isEmpty(message)
                            ? BaseApplication.getInstance().getString(R.string.network_invalid) : message);
                }
            }
        });
    }

    public interface ReportListener {
        void onSuccess();

        /**
         * The message to show: the server's, or the network error text.
         */
        void onFailure(String message);
    }
}
