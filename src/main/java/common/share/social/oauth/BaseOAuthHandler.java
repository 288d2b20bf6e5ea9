/*
 * Base for OAuth handlers that log in through another installed app. A subclass supplies the auth
 * Intent, the expected signature hash and a request code. startLogin resolves the Intent and
 * checks the target app's signing certificates against that hash, and only launches the app for a
 * result if they match. Once a media token comes back, requestAccessToken posts it with client and
 * session fields to the token endpoint, and the shared tokenCallback routes the JSON reply to the
 * share callback or to tokenRequestFailed.
 */
package common.share.social.oauth;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.baidu.hao123.framework.utils.Md5Utils;

import common.share.BaiduException;
import common.share.ShareCallback;
import common.share.lib.net.http.HttpRequestParams;
import common.share.lib.net.http.JsonResponseHandler;
import common.share.lib.net.http.ShareHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseOAuthHandler extends OAuthHandler {

	/**
	 * One HTTP client per handler, so onDestroy cancels only the requests this handler started
	 * with its activity.
	 */
	private final ShareHttpClient tokenRequest = new ShareHttpClient();

	protected final TokenCallback tokenCallback = new TokenCallback();

	public BaseOAuthHandler(SocialOAuthActivity activity, String clientId,
			String mediaType, String appSecret, String bduss,ShareCallback callback) {
		super(activity, clientId, mediaType, appSecret, bduss, callback);
	}

	@Override
	public void onDestroy() {
		// Pending token requests are cancelled before the parent teardown runs, while the
		// handler's fields are still in place.
		tokenRequest.cancelRequests(activity, true);
		super.onDestroy();
	}

	/**
	 * Returns false without launching in three cases: the Intent resolves to no app, no signature
	 * matches, or the launch throws ActivityNotFoundException. onLoginStarted runs only after a
	 * successful launch.
	 */
	protected boolean startLogin() {
		Intent intent = createAuthIntent();
		if (!verifySignature(intent, getSignature())) {
			return false;
		}
		try {
			activity.startActivityForResult(intent, getRequestCode());
			activity.onLoginStarted();
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Finds the activity that would handle the Intent, then compares the MD5 of each of its
	 * package's signing certificates, taken as a char string, with target. One match is enough. It
	 * returns false when nothing resolves, the package lookup fails, or no certificate matches.
	 */
	protected boolean verifySignature(Intent intent, String target) {
		PackageManager pm = activity.getPackageManager();
		ResolveInfo ri = pm.resolveActivity(intent, 0);
		if (ri == null) {
			return false;
		}
		String packageName = ri.activityInfo.packageName;
		try {
			PackageInfo pi = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;
			for (Signature sig : signatures) {
				String hashCode = Md5Utils.md5(sig.toCharsString());
				if (target.equals(hashCode)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Exchanges a third-party media token for an access token. statis_appid and bduss are sent
	 * only when non-empty, and the reply arrives asynchronously in tokenCallback.
	 */
	protected void requestAccessToken(String mediaToken, String mediaUid,
			String mediaType) {
		HttpRequestParams params = new HttpRequestParams();
		params.put("grant_type", "media_token");
		params.put("media_token", mediaToken);
		params.put("media_uid", mediaUid);
		params.put("media_type", mediaType);

		params.put("client_id", clientId);
		params.put("client_type", "android");
		if (!TextUtils.isEmpty(appId)) {
			params.put("statis_appid", appId);
		}

		if (!TextUtils.isEmpty(bduss)) {
			params.put("bduss", bduss);
		}

		OAuthRequestUtils.addCommonParams(activity, params);
		tokenRequest.post(activity,
				"https://openapi.baidu.com/social/oauth/2.0/token", params,
				tokenCallback);
	}

	/**
	 * 创建授权Intent
	 * 
	 * @return 授权Intent
	 */
	protected abstract Intent createAuthIntent();

	/**
	 * 获取签名值
	 * 
	 * @return 签名值
	 */
	protected abstract String getSignature();

	/**
	 * 获取请求代码
	 * 
	 * @return 请求代码
	 */
	protected abstract int getRequestCode();

	/**
	 * Inner class so it can reach the handler's callback and tokenRequestFailed. The single
	 * tokenCallback instance serves every token request this handler makes.
	 */
	@SuppressLint("HandlerLeak")
	private class TokenCallback extends JsonResponseHandler {


		/**
		 * An object with an error_code field is a server error: it becomes an exception holding
		 * that code and error_msg and goes to onFailure. If either field is missing or of the
		 * wrong type, the JSONException goes to onFailure instead. Any other object is passed on
		 * as the token result.
		 */
		@Override
		protected void onJsonObject(JSONObject response) {
			if (response.has("error_code")) {
				BaiduException e;
				try {
					int error_code = response.getInt("error_code");
					String error_msg = response.getString("error_msg");
					e = new BaiduException(error_code, error_msg);
					onFailure(e, response.toString());
				} catch (JSONException ex) {
					onFailure(ex, response.toString());
				}
			} else {
				if (callback != null) {
					callback.onComplete(response);
				}
			}
		}

		/**
		 * An array reply is forwarded as is, with no error_code check.
		 */
		@Override
		protected void onJsonArray(JSONArray response) {
			if (callback != null) {
				callback.onJsonArray(response);
			}
		}

		/**
		 * Network failures and server errors from onJsonObject both end here. The error and
		 * response text are not passed on to tokenRequestFailed.
		 */
		@Override
		protected void onFailure(Throwable error, String errorResponse) {
			tokenRequestFailed();
		}

	}

}
