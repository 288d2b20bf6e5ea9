package com.baidu.drama.testing;

import android.os.Looper;

import com.baidu.drama.Application;
import com.baidu.drama.app.api.ApiConfig;
import com.baidu.minivideo.kvstore.KVStore;
import com.google.gson.JsonObject;

import apiserver.ApiServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's API server for tests: the API server replacement's plumbing (stubs/, apiserver) on this
 * machine's loopback, with the app's `server_host` setting pointed at it. A request is answered by
 * the JSON given for its API path ("video/list": the path after /api/, or the api_name of a legacy
 * request); others get 404. Requests are recorded.
 */
public class FakeApiServer extends ExternalResource {

    /** One recorded request: its API path, query and form fields. */
    public static class Call {
        public final String api;
        public final String query;
        public final Map<String, String> form;

        Call(String api, String query, Map<String, String> form) {
            this.api = api;
            this.query = query;
            this.form = form;
        }
    }

    private final Map<String, String> responses = Collections.synchronizedMap(new HashMap<>());
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private ApiServer server;

    @Override
    protected void before() throws IOException {
        server = new ApiServer(new JsonObject()) {
            @Override
            protected String answer(String api, Map<String, String> params, String query, Map<String, String> form,
                    String bduss) {
                calls.add(new Call(api, query, form));
                return api == null ? null : responses.get(api);
            }
        }.start(0);
        pointAppAt(url());
    }

    /** Points the app's `server_host` setting, which ApiConfig reads, at the server of this URL. */
    public static void pointAppAt(String url) {
        KVStore.getDefaultEngine(Application.getInstance()).putString("server_host", url);
        ApiConfig.loadHost();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The server's base URL, http://127.0.0.1:port/ (loopback, chosen by the test). */
    public String url() {
        return server.url();
    }

    /** Answers the API path with this JSON from now on. */
    public FakeApiServer respond(String api, String json) {
        responses.put(api, json);
        return this;
    }

    public List<Call> calls(String api) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (api.equals(call.api)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
