package com.baidu.drama.testing;

import android.os.Looper;

import com.baidu.drama.Application;
import com.baidu.drama.app.api.ApiConfig;
import com.baidu.minivideo.kvstore.KVStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
 * The app's API server for tests, on this machine's loopback: the app's `server_host` setting is
 * pointed at it. A request is answered by the JSON given for its API path ("video/list": the path
 * after /api/, or the api_name of a legacy request); others get 404. Requests are recorded.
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
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = parse(query);
            String api = path.startsWith("/api/") ? path.substring(5) : params.get("api_name");
            calls.add(new Call(api, query, parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))));
            String json = api == null ? null : responses.get(api);
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        KVStore.getDefaultEngine(Application.getInstance()).putString("server_host", url());
        ApiConfig.loadHost();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** The server's base URL, http://127.0.0.1:port/ (loopback, chosen by the test). */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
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

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
