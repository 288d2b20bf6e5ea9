package common.share.social.oauth;

import android.text.TextUtils;

import common.share.BaiduException;
import common.share.ShareCallback;
import common.share.social.core.SocialConfig;

/**
 * Logs the user in to one media so that content can be shared there, inside
 * {@link SocialOAuthActivity}. This base has no login of its own for a media: it reports that the
 * media cannot be logged in to.
 */
class OAuthHandler {
    protected SocialOAuthActivity activity;
    protected final String clientId;
    protected final String mediaType;
    protected final String appSecret;
    protected final String bduss;
    /**
     * The app's share id, "" when the app has none.
     */
    protected final String appId;
    protected ShareCallback callback;

    OAuthHandler(SocialOAuthActivity activity, String clientId, String mediaType, String appSecret,
                 String bduss, ShareCallback callback) {
        this.activity = activity;
        this.clientId = clientId;
        this.mediaType = mediaType;
        this.appSecret = appSecret;
        this.bduss = bduss;
        this.callback = callback;
        long id = SocialConfig.getInstance(activity).getAppId();
        this.appId = id == 0 ? "" : String.valueOf(id);
    }

    /**
     * Begins the login.
     */
    void start() {
        if (callback != null) {
            callback.onError(new BaiduException("no login for " + (TextUtils.isEmpty(mediaType) ? "?" : mediaType)));
        }
    }

    /**
     * The server would not give a token for the media's login.
     */
    protected void tokenRequestFailed() {
        if (callback != null) {
            callback.onError(new BaiduException("access token request failed for " + mediaType));
        }
    }

    /**
     * The activity is going away; no result is delivered after this.
     */
    public void onDestroy() {
        callback = null;
    }
}
