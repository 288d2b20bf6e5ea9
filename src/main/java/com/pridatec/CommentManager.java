package com.pridatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.pridatec.api.CommentApi;
import com.pridatec.callback.LoginCallback;
import com.pridatec.callback.OnUploadCallback;

import common.listener.Observer2;
import common.log.UbcLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the comment module. What the module needs from the host app (scheme routing,
 * login, the uid, image upload and loading, page observers) goes through the CommentListener the
 * app registers with setListener; without one those calls do nothing and the uid is empty.
 */
public class CommentManager {

    /**
     * Login tags handed to CommentListener.login, so the app can tell what started the login.
     */
    public static final String LOGIN_TAG_COMMENT = "comment";
    public static final String LOGIN_TAG_LIKE = "like";

    private static final CommentManager INSTANCE = new CommentManager();

    private CommentListener listener;
    /**
     * The comment page last reported by trackPage, sent as "tab" with trackEvent.
     */
    private String currentPage;

    private CommentManager() {
    }

    public static CommentManager getInstance() {
        return INSTANCE;
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a scheme of a comment (a user page, the god comment page) when the context can still
     * show it.
     */
    public void openScheme(String url, Context context) {
        if (listener != null && !TextUtils.isEmpty(url) && listener.isContextAvailable(context)) {
            listener.openScheme(url, context);
        }
    }

    public void openLink(String url, Context context) {
        if (listener != null && !TextUtils.isEmpty(url) && listener.isContextAvailable(context)) {
            listener.handleUrl(url);
        }
    }

    /**
     * The logged-in user's uid, "" when nobody is logged in or no listener is set.
     */
    public String getUid() {
        String uid = listener == null ? null : listener.getUid();
        return uid == null ? "" : uid;
    }

    public void login(Context context, String loginTag, LoginCallback callback) {
        if (listener != null) {
            listener.login(context, loginTag, callback);
        }
    }

    /**
     * Called when the server answers that the session has expired.
     */
    public void handleSessionFail() {
        if (listener != null) {
            listener.handleSessionFail();
        }
    }

    public void upload(String path, OnUploadCallback callback) {
        if (listener != null) {
            listener.uploadImage(path, callback);
        }
    }

    /**
     * Makes sure the image loader is set up before a screen of the module shows images.
     */
    public void ensureInitialized() {
        if (listener != null) {
            listener.initImageLoader();
        }
    }

    public void addObserver(Observer2 observer) {
        if (listener != null) {
            listener.addObserver(observer);
        }
    }

    public void removeObserver(Observer2 observer) {
        if (listener != null) {
            listener.removeObserver(observer);
        }
    }

    /**
     * Opens the app's system settings page, where the user can grant a denied permission. Returns
     * false when no settings screen could be started.
     */
    public boolean openPermissionSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void trackPage(String page) {
        currentPage = page;
    }

    /**
     * Logs one event of the comment page last set with trackPage.
     */
    public void trackEvent(Context context, String key, String value, String tag, String vid, boolean deduplicate) {
        JSONObject json = new JSONObject();
        try {
            json.put("k", key);
            json.put("v", value);
            json.put("tab", currentPage);
            json.put("tag", tag);
            if (!TextUtils.isEmpty(vid)) {
                json.put("vid", vid);
            }
        } catch (JSONException e) {
        }
        UbcLog.logDeprecated(context, json, deduplicate, false);
    }

    /**
     * Forgets the page and the unsent draft when the comment list closes for good.
     */
    public void reset(Context context) {
        currentPage = null;
        CommentApi.clearDraft();
    }

    /**
     * Forgets the page when the input closes.
     */
    public void release() {
        currentPage = null;
    }

    /**
     * What the host app provides to the comment module.
     */
    public interface CommentListener {
        void handleUrl(String url);

        void openScheme(String url, Context context);

        String getUid();

        String getEncodedUid();

        boolean isContextAvailable(Context context);

        void prepare();

        void uploadImage(String path, OnUploadCallback callback);

        void login(Context context, String loginTag, LoginCallback loginCallback);

        void handleSessionFail();

        void addObserver(Observer2 observer2);

        void removeObserver(Observer2 observer2);

        void initImageLoader();

        void shareVideo(Context context, String shortVideoUrl, String coverUrl, String avatarUrl, String desc, boolean isAtlas);

        void openShare(Context context);
    }
}
