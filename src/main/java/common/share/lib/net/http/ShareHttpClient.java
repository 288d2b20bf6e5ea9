package common.share.lib.net.http;

import android.content.Context;

import common.network.client.NetworkClient;
import common.share.lib.net.cache.CacheManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the share library's form posts on the app's shared HTTP client and hands the JSON result
 * to a {@link JsonResponseHandler}.
 */
public class ShareHttpClient {

    /**
     * A non-2xx status is a failure, with the body passed along.
     */
    public void post(final Context context, String url, HttpRequestParams params,
                     final JsonResponseHandler handler) {
        Request request = new Request.Builder()
                .url(url)
                .post(params.toFormBody())
                .build();
        Call call = NetworkClient.getOkHttpClient().newCall(request);
        CacheManager.add(context, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CacheManager.remove(context, call);
                // A request cancelled by its screen reports nothing.
                if (!call.isCanceled()) {
                    handler.sendFailure(e, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                CacheManager.remove(context, call);
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) {
                        handler.sendResponse(text);
                    } else {
                        handler.sendFailure(new IOException("HTTP " + response.code()), text);
                    }
                } catch (IOException e) {
                    handler.sendFailure(e, null);
                }
            }
        });
    }

    /**
     * Cancels the requests that context started; mayInterruptIfRunning is accepted for the
     * callers' sake, since an OkHttp cancel always stops a running request.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        CacheManager.cancel(context);
    }
}
