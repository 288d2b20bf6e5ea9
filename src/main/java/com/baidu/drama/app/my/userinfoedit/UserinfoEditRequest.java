/*
 * Sends a profile edit to the "user/editprofile" API path with caller-supplied key/value pairs and
 * reports the outcome through UserinfoEditCallback. The listener is wrapped in a
 * LoginRetryCallback together with a LoginCallback. After a successful login the whole request is
 * sent again by calling updateUserInfo recursively. A cancelled login reports the shared retry
 * hint text. A reply with errno 0 counts as success; any other errno, a transport exception or a
 * cancelled login counts as failure.
 */
package com.baidu.drama.app.my.userinfoedit;

import android.content.Context;
import android.util.Pair;

import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.List;

import org.json.JSONObject;

public class UserinfoEditRequest
{
	private static String path = "user/editprofile";

	public static void updateUserInfo(final Context context, final List<Pair<String, String>> parameters,
									  final UserinfoEditCallback callback)
	{
		ApiRequest apiRequest = new ApiRequest()
		{
			@Override
			public String getPath()
			{
				return path;
			}

			@Override
			public List<Pair<String, String>> getParameters()
			{
				return parameters;
			}
		};

		ResultListener retryListener = new ResultListener()
		{
			@Override
			public void onSuccess(JSONObject jobj)
			{
				// optInt returns 0 when errno is absent, so a body without errno is reported as
				// success. errmsg falls back to an empty string.
				int errno = jobj.optInt("errno");
				String errmsg = jobj.optString("errmsg");
				if (errno == 0)
				{
					callback.onSuccess(errmsg);
				}
				else
				{
					callback.onFailure(errmsg);
				}
			}

			@Override
			public void onFailure(Exception e)
			{
				if (callback != null)
				{
					// Transport errors are reported with a fixed localized string rather than the
					// exception message.
					callback.onFailure(context.getString(R.string.http_error_3));
				}
			}
		};

		LoginCallback loginCallback = new LoginCallback()
		{
			@Override
			public void onSuccess()
			{
				// The retry reuses the same parameters and callback and builds fresh request and
				// listener objects.
				updateUserInfo(context, parameters, callback);
			}

			@Override
			public void onCancel()
			{
				if (callback != null)
				{
					callback.onFailure(LoginRetryCallback.Companion.getHint());
				}
			}
		};

		ApiClient.getInstance().send(apiRequest, new LoginRetryCallback(retryListener, loginCallback));
	}

	public interface UserinfoEditCallback
	{
		void onSuccess(String message);

		void onFailure(String error);
	}
}
