package common.share.social.share.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import common.share.BaiduException;
import common.share.ShareCallback;
import common.share.ShareDebug;
import common.share.social.core.MediaType;
import common.share.social.share.ShareCache;
import common.share.social.share.ShareContent;

import org.json.JSONException;

/**
 * Shares content to one media by handing it to the media's app with a send intent: the title,
 * the text and the link, and the image when the content has one. Media without an app of their
 * own go through the system chooser.
 */
public class ShareHandler {
    private static final String TAG = "ShareHandler";

    final Context context;
    private final MediaType mediaType;
    /**
     * The package of the media's app, null for the chooser.
     */
    private final String targetPackage;

    ShareHandler(Context context, MediaType mediaType, String targetPackage) {
        this.context = context;
        this.mediaType = mediaType;
        this.targetPackage = targetPackage;
    }

    /**
     * The handler of the share in progress, null when none.
     */
    public static ShareHandler getInstance() {
        return ShareCache.getCurrentHandler();
    }

    /**
     * Starts the media's app. A send intent brings no result back, so the callback hears
     * onComplete once the app is open; QQ shares leave the end to the caller's own timer (see
     * ShareChecker). A missing app is an error.
     */
    public void share(ShareContent content, ShareCallback callback, boolean dispatch, boolean isB) {
        ShareCache.setCurrentHandler(this);
        Intent send = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content.getContent())) {
            text.append(content.getContent());
        }
        if (!TextUtils.isEmpty(content.getLinkUrl())) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(content.getLinkUrl());
        }
        send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Uri image = content.getImageUri();
        if (image != null && !"http".equals(image.getScheme()) && !"https".equals(image.getScheme())) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }

        Intent launch;
        if (targetPackage != null) {
            send.setPackage(targetPackage);
            if (!isInstalled(context, targetPackage)) {
                if (callback != null) {
                    callback.onError(new BaiduException(mediaType + " app is not installed"));
                }
                return;
            }
            launch = send;
        } else {
            launch = Intent.createChooser(send, content.getTitle());
        }
        if (!(context instanceof Activity)) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(launch);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new BaiduException(e));
            }
            return;
        }
        if (callback != null && mediaType != MediaType.QQFRIEND && mediaType != MediaType.QZONE) {
            callback.onComplete();
        }
    }

    /**
     * Called once the share has ended, with content's statistics tagged with the outcome; they
     * go to the log when ShareDebug is on. The share session then has no handler.
     */
    public void handleShareResult(ShareContent content) {
        if (ShareCache.getCurrentHandler() == this) {
            ShareCache.clean();
        }
        if (content == null || !ShareDebug.DEBUG) {
            return;
        }
        try {
            Log.d(TAG, content.getStatistics().toJson().toString());
        } catch (JSONException e) {
            Log.d(TAG, "statistics of " + mediaType + " not readable", e);
        }
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
