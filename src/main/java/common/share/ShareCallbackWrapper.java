/*
 * Wraps a ShareCallback to tag the shared content with a result code and report it. Each event
 * sets the stats extra on shareContent, forwards the event to the delegate if there is one, then
 * hands shareContent to the ShareHandler singleton. Success events write 1, cancel writes 2 and
 * errors write 0.
 */
package common.share;

import common.share.social.share.ShareContent;
import common.share.social.share.handler.ShareHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * share回调
 */
public class ShareCallbackWrapper implements ShareCallback {

    protected ShareCallback callback;

    /**
     * May be null or set later through setShareContent; while it is null, no tag is written, but
     * the report still runs with null.
     */
    protected ShareContent shareContent;

    public ShareCallbackWrapper() {
        this.callback = null;
    }

    public ShareCallbackWrapper(ShareCallback callback) {
        this.callback = callback;
    }

    public ShareCallbackWrapper(ShareCallback callback, ShareContent shareContent) {
        this.callback = callback;
        this.shareContent = shareContent;
    }

    @Override
    public void onComplete() {
        // Like the other callbacks, this one sets the stats tag and reports even without a delegate.
        if (shareContent != null) {
            // The tag is written before reportShare so that the reported content carries the
            // outcome.
            shareContent.setStatsExtra("1");
        }
        if (callback != null) {
            callback.onComplete();
        }
        reportShare();
    }

    @Override
    public void onComplete(JSONObject o) {
        if (shareContent != null) {
            shareContent.setStatsExtra("1");
        }

        if (callback != null) {
            callback.onComplete(o);
        }
        reportShare();
    }

    @Override
    public void onJsonArray(JSONArray response) {
        if (shareContent != null) {
            shareContent.setStatsExtra("1");
        }
        if (callback != null) {
            callback.onJsonArray(response);
        }
        reportShare();
    }

    @Override
    public void onCancel() {
        if (shareContent != null) {
            shareContent.setStatsExtra("2");
        }
        if (callback != null) {
            callback.onCancel();
        }
        reportShare();
    }

    @Override
    public void onError(BaiduException error) {
        if (shareContent != null) {
            shareContent.setStatsExtra("0");
        }
        if (callback != null) {
            callback.onError(error);
        }
        reportShare();
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    private void reportShare() {
        ShareHandler mHandler = ShareHandler.getInstance();
        // getInstance may return null, and then nothing is reported.
        if (mHandler != null) {
            mHandler.handleShareResult(shareContent);
        }
    }
}
