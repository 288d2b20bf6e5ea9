package common.share.social.oauth;

import android.app.Activity;
import android.os.Bundle;

import common.share.BaiduException;
import common.share.ShareCallback;
import common.share.social.core.SocialCache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts a media login: started with the extras "media_type", "client_id", "app_secret" and
 * "bduss", it runs the media's OAuthHandler and finishes with the result, which goes to the
 * callback set beforehand. A returned access token is kept in SocialCache.
 */
public class SocialOAuthActivity extends Activity {
    private static ShareCallback callback;

    private OAuthHandler handler;
    private String mediaType;

    public static void setCallback(ShareCallback callback) {
        SocialOAuthActivity.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaType = getIntent().getStringExtra("media_type");
        OAuthHandlerFactory factory = new OAuthHandlerFactory(this,
                getIntent().getStringExtra("client_id"),
                getIntent().getStringExtra("app_secret"),
                getIntent().getStringExtra("bduss"),
                new ResultCallback());
        try {
            handler = factory.createHandler(mediaType);
        } catch (IllegalArgumentException e) {
            handler = new OAuthHandler(this, null, mediaType, null, null, new ResultCallback());
        }
        handler.start();
    }

    /**
     * The media's login screen is open. Leaving before any result counts as a cancel either way.
     */
    public void onLoginStarted() {
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.onDestroy();
        }
        // Leaving before any result counts as a cancel.
        ShareCallback pending = callback;
        callback = null;
        if (pending != null) {
            pending.onCancel();
        }
        super.onDestroy();
    }

    /**
     * Hands each result to the callback once and closes the screen.
     */
    private class ResultCallback implements ShareCallback {
        private ShareCallback take() {
            ShareCallback target = callback;
            callback = null;
            finish();
            return target;
        }

        @Override
        public void onComplete() {
            ShareCallback target = take();
            if (target != null) {
                target.onComplete();
            }
        }

        @Override
        public void onComplete(JSONObject o) {
            String token = o == null ? "" : o.optString("access_token");
            if (!token.isEmpty()) {
                SocialCache.putToken(mediaType, token);
            }
            ShareCallback target = take();
            if (target != null) {
                target.onComplete(o);
            }
        }

        @Override
        public void onJsonArray(JSONArray response) {
            ShareCallback target = take();
            if (target != null) {
                target.onJsonArray(response);
            }
        }

        @Override
        public void onError(BaiduException error) {
            ShareCallback target = take();
            if (target != null) {
                target.onError(error);
            }
        }

        @Override
        public void onCancel() {
            ShareCallback target = take();
            if (target != null) {
                target.onCancel();
            }
        }
    }
}
