/*
 * Sends signed, form-encoded POST requests to an API host and hands each JSON reply to a
 * ResultListener. Only one instance exists: init creates it and getInstance reads it. send reads
 * the flags to choose ApiRequestTask or the deprecated LegacyRequestTask, then runs that task
 * inline or on the shared request executor. Each task builds the URL, form body and sign, then
 * enqueues the call on a lazily built OkHttpClient. ResultCallback parses the body and reports
 * success followed by selected headers, or reports failure, posting to the main thread unless the
 * callback-inline flag is set.
 */
package common.network.mvideo;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayOkHttpInstrument;

import common.network.client.NetworkClient;
import common.network.channel.DispatcherHolder;
import common.network.signer.RequestSigner;
import common.network.util.LazyHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RealCallUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ApiClient {

    /**
     * Supplies the base URL and first path segment; legacy requests use it only when the request
     * is not a HostedApiRequest.
     */
    private ApiEnvironment apiHost;
    /**
     * Built on the first get(), which comes from the first enqueued call or from getCookieJar; it
     * uses the dispatcher from DispatcherHolder, a 10 s connect timeout and a 20 s read timeout.
     */
    private LazyHolder<OkHttpClient> clientHolder = new LazyHolder<OkHttpClient>() {
        @Override
        protected OkHttpClient newInstance() {
            return buildHttpClient();

        }

        protected OkHttpClient buildHttpClient() {
            OkHttpClient.Builder builder = NetworkClient.newBuilder();
            Dispatcher dispatcher = DispatcherHolder.dispatchers.getOkHttpDispatcher();
            builder.dispatcher(dispatcher)
                    .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
            return builder.build();
        }
    };
    /**
     * Fetched from DispatcherHolder on the first async send.
     */
    private LazyHolder<ExecutorService> executorHolder = new LazyHolder<ExecutorService>() {
        @Override
        protected ExecutorService newInstance() {
            return buildExecutor();
        }

        protected ExecutorService buildExecutor() {
            return DispatcherHolder.dispatchers.getRequestExecutor();
        }
    };

    private RequestSigner signer = null;
    /**
     * Bound to the main looper, so anything posted through it runs on the main thread whatever
     * thread the call finished on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static ApiClient instance;

    /**
     * Only the first call creates the instance; later calls are ignored even with a different
     * environment, and getInstance returns null until init has run.
     */
    public static synchronized void init(ApiEnvironment apiHost) {
        if (instance != null) return;
        instance = new ApiClient(apiHost);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    private ApiClient(ApiEnvironment apiHost) {

        this.apiHost = apiHost;
    }

    /**
     * flags is a bit set read by RequestFlags: 0x11 runs a legacy task on the executor, and 0 runs
     * an ApiRequestTask on the calling thread. Either way the HTTP call is enqueued, so the result
     * arrives later through ResultCallback.
     */
    public void send(ApiRequest request, ResultListener listener, int flags) {
        Runnable requestTask;
        if (RequestFlags.isLegacy(flags)) {
            requestTask = new LegacyRequestTask(request, listener, flags);
        } else {
            requestTask = new ApiRequestTask(request, listener, flags);
        }
        if (RequestFlags.isAsync(flags))
            executorHolder.get().submit(requestTask);
        else
            requestTask.run();
    }

    public void send(ApiRequest request, ResultListener listener) {
        send(request, listener, 0);
    }

    /**
     * Synchronized so that concurrent tasks share one signer, created on first use.
     */
    public synchronized RequestSigner getSigner() {
        if (signer == null) {
            signer = new RequestSigner();
        }
        return signer;
    }

    public CookieJar getCookieJar() {
        return clientHolder.get().cookieJar();
    }

    /**
     * postToMain decides whether each listener call goes through mHandler or runs on the OkHttp
     * callback thread.
     */
    private class ResultCallback implements Callback {

        private ResultListener listener;
        private boolean postToMain;

        ResultCallback(ResultListener listener, boolean postToMain) {
            this.listener = listener;
            this.postToMain = postToMain;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            RealCallUtils.traceCallFailed(call);
            onFailure(e);
        }

        private void onFailure(final Exception error) {
            if (postToMain) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(error);
                    }
                });
            } else {
                listener.onFailure(error);
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // The status code is not checked: any body that parses as a JSON object is reported as
            // success, and anything else, including a parse error, as a failure.
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                try {
                    JSONObject body = new JSONObject(responseBody.string());
                    RealCallUtils.traceCallEnd(call);
                    notifySuccess(body);
                    // Headers follow onSuccess; with postToMain both go through the same Handler,
                    // so that order holds.
                    notifyHeaders(response);
                } catch (Throwable t) {
                    RealCallUtils.traceCallFailed(call);
                    onFailure(new Exception(t));
                }
            } else {
                RealCallUtils.traceCallFailed(call);
                onFailure(new Exception("见鬼了"));
            }
        }

        private void notifySuccess(final JSONObject json) {
            if (postToMain) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(json);
                    }
                });
            } else {
                listener.onSuccess(json);
            }
        }

        /**
         * Only a HeaderResultListener gets headers. names() yields each name once, and a name is
         * kept when its upper-case form contains TURBONET or equals X-BFE-SVBBRERS, so
         * X-Turbonet-Cost passes; header(key) keeps only the last value of a repeated header.
         */
        private void notifyHeaders(Response response) {
            if (!(listener instanceof HeaderResultListener)) return;

            final HeaderResultListener headerListener = (HeaderResultListener) listener;

            final Map<String, String> headers = new HashMap<>();
            for (String key : response.headers().names()) {
                if (key.toUpperCase().contains("TURBONET")
                        || key.toUpperCase().equals("X-BFE-SVBBRERS")) {
                    headers.put(key, response.header(key));
                }
            }
            if (postToMain) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        headerListener.onHeaders(headers);
                    }
                });
            } else {
                headerListener.onHeaders(headers);
            }
        }
    }

    /**
     * Current request format: the path sits under the environment's segment, the parameters go in
     * the body, and api_name and sign go in the query.
     */
    @Instrumented
    private class ApiRequestTask implements Runnable {
        private ApiRequest request;
        private ResultListener listener;
        private int mFlags;

        ApiRequestTask(ApiRequest request, ResultListener listener, int flags) {
            this.request = request;
            this.listener = listener;
            this.mFlags = flags;
        }

        @Override
        public void run() {
            // Any exception before the enqueue, such as a bad path or a strict sign failure, goes
            // to listener.onFailure on the running thread and is never posted to the main thread.
            try {
                // encodedPath("/") replaces the base URL's path but keeps its query, and
                // addPathSegments splits the request path on '/': with segment api and path
                // user/info the result is /api/user/info?api_name=info.
                HttpUrl.Builder urlBuilder = apiHost.getBaseUrl().newBuilder()
                        .encodedPath("/")
                        .addPathSegment(apiHost.getPathSegment())
                        .addPathSegments(request.getPath())
                        .addQueryParameter("api_name", getApiName());

                FormBody.Builder bodyBuilder = new FormBody.Builder();
                List<Pair<String, String>> params = request.getParameters();
                for (Pair<String, String> pair : params) {
                    bodyBuilder.add(pair.first, pair.second);
                }
                HttpUrl url = urlBuilder.build();

                // The sign covers the decoded query built so far (base query plus api_name)
                // together with the body parameters; it is appended afterwards, so it is not part
                // of what gets signed.
                HttpUrl.Builder builder = url.newBuilder();
                try {
                    String sign = getSigner().signPairs(url.query(), params);
                    builder.addQueryParameter("sign", sign);
                } catch (IllegalArgumentException e) {
                    if (RequestFlags.isStrictSign(mFlags)) {
                        throw e;
                    }
                }
                Request httpRequest = new Request.Builder()
                        .url(builder.build())
                        .post(bodyBuilder.build())
                        .header("Content-type", "application/x-www-form-urlencoded")
                        .header("Charset", "UTF-8")
                        .build();

                boolean upMain = !RequestFlags.isCallbackInline(mFlags);
                XrayOkHttpInstrument.newCall(clientHolder.get(), httpRequest)
                        .enqueue(new ResultCallback(listener, upMain));
            } catch (Exception e) {
                listener.onFailure(e);
            }
        }

        /**
         * Returns the last '/'-separated part and needs at least two parts: user/info and
         * user/info/ both give info, since split drops trailing empty parts. info or an empty path
         * throws, with a different type in debug config.
         */
        private String getApiName() {
            String[] paths = request.getPath().split("/");
            if (paths.length >= 2) {
                return paths[paths.length - 1];
            } else if (NetworkClient.getGlobalConfig().isDebug()) {
                throw new InvalidApiNameError(request.getPath());
            } else {
                throw new InvalidApiNameException(request.getPath());
            }
        }
    }

    @Deprecated
    @Instrumented
    private class LegacyRequestTask implements Runnable {
        private ApiRequest request;
        private ResultListener listener;
        private int mFlags;

        LegacyRequestTask(ApiRequest request, ResultListener listener, int mFlags) {
            this.request = request;
            this.listener = listener;
            this.mFlags = mFlags;
        }

        @Override
        public void run() {
            try {
                // This URL only serves to encode the parameters as a query; its scheme and host
                // are never sent.
                HttpUrl.Builder apiUrlBuilder = new HttpUrl.Builder();
                apiUrlBuilder.scheme("http").host("http");
                for (Pair<String, String> pair : request.getParameters()) {
                    apiUrlBuilder.addQueryParameter(pair.first, pair.second);
                }
                String encodedQuery = apiUrlBuilder.build().encodedQuery();

                FormBody body = new FormBody.Builder()
                        .add(request.getPath(), encodedQuery)
                        .build();

                HttpUrl baseUrl;
                // A HostedApiRequest's base URL keeps its own path, unlike ApiRequestTask, which
                // replaces the path.
                if (request instanceof HostedApiRequest) {
                    baseUrl = ((HostedApiRequest) request).getBaseUrl();
                } else {
                    baseUrl = apiHost.getBaseUrl();
                }
                HttpUrl.Builder urlBuilder = baseUrl.newBuilder()
                        .addQueryParameter("api_name", request.getPath());
                try {
                    // Signs the query with api_name, the path and the same encoded parameter
                    // string the body carries.
                    String sign = getSigner().signRequest(urlBuilder.build().query(),
                            request.getPath(), encodedQuery);
                    urlBuilder.addQueryParameter("sign", sign);
                } catch (IllegalArgumentException e) {
                    if (RequestFlags.isStrictSign(mFlags)) {
                        throw e;
                    }
                }

                Request httpRequest = new Request.Builder()
                        .url(urlBuilder.build())
                        .post(body)
                        .header("Content-type", "application/x-www-form-urlencoded")
                        .header("Charset", "UTF-8")
                        .build();
                boolean upMain = !RequestFlags.isCallbackInline(mFlags);
                XrayOkHttpInstrument.newCall(clientHolder.get(), httpRequest)
                        .enqueue(new ResultCallback(listener, upMain));
            } catch (Exception e) {
                listener.onFailure(e);
            }
        }
    }
}
