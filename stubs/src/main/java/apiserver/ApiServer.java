// Stands in for the app's API server, which can't be had: a small working replacement on this
// machine's loopback. It answers the app's API paths from its data file (catalogue.json beside it)
// and from what the app posted before in the same run, and serves the data file's pictures and
// videos under /media/. Start it alone with `java -cp <stubs jar>:<gson jar> apiserver.ApiServer
// [port]` and point the app's `server_host` setting at the URL it prints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** The errno that the app answers with its login prompt. */
    public static final int ERRNO_LOGIN = 102001;

    /** Answers one API path. */
    public interface Handler {
        JsonObject handle(Request request);
    }

    /** Thrown by a handler to answer with an error. */
    public static class ApiError extends RuntimeException {
        final int errno;

        public ApiError(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    /** One API call: its path (without /api/ and leading slashes), parameters and caller. */
    public class Request {
        public final String path;
        public final Map<String, String> params;
        /** The caller's account, or null when it sent no BDUSS cookie. */
        public final JsonObject user;

        Request(String path, Map<String, String> params, JsonObject user) {
            this.path = path;
            this.params = params;
            this.user = user;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The signed-in caller; without one, the login error that the app answers with its prompt. */
        public JsonObject requireUser() {
            if (user == null) {
                throw new ApiError(ERRNO_LOGIN, "请先登录");
            }
            return user;
        }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    /** The catalogue and everything posted since the start; handlers change it under this lock. */
    public final JsonObject data;
    /** The accounts of BDUSS cookies, made on first sight. */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** The server's date, from which the episodes' update days count. */
    public final LocalDate today = LocalDate.now();
    private HttpServer server;
    private ExecutorService executor;
    private long nextId = 1;

    public ApiServer() {
        this(JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)).getAsJsonObject());
    }

    protected ApiServer(JsonObject data) {
        this.data = data;
        FeedApi.register(this);
        MediaApi.register(this);
        InteractApi.register(this);
        CommentApi.register(this);
        UserApi.register(this);
        SystemApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    /** Listens on the loopback; port 0 takes a free one. */
    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "apiserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** The server's base URL, http://127.0.0.1:port/. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** The URL of a file under media/. */
    public String media(String name) {
        return url() + "media/" + name;
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** A new id for something posted, unique in the run. */
    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    /** The item of the named list in the data with this id, or null. */
    public JsonObject find(String list, String id) {
        return find(data.getAsJsonArray(list), id);
    }

    /** The item of the list with this id, or null. */
    public static JsonObject find(JsonArray list, String id) {
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("id") && item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The item of the named list with this id; else the error that the app shows as "not found". */
    public JsonObject get(String list, String id) {
        JsonObject item = find(list, id);
        if (item == null) {
            throw new ApiError(404, "内容不存在");
        }
        return item;
    }

    /** The users of the catalogue and the accounts signed in since the start. */
    public JsonArray users() {
        return data.getAsJsonArray("users");
    }

    private synchronized JsonObject account(String bduss) {
        if (bduss == null || bduss.isEmpty()) {
            return null;
        }
        JsonObject account = accounts.get(bduss);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("id", newId("account"));
            account.addProperty("name", "用户" + (accounts.size() + 1));
            account.addProperty("avatar", "avatar.png");
            account.addProperty("description", "");
            account.add("dynamics", new JsonArray());
            account.add("minivideos", new JsonArray());
            accounts.put(bduss, account);
            users().add(account);
        }
        return account;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            serveMedia(exchange, path.substring("/media/".length()));
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String api;
        if (path.startsWith("/api/")) {
            api = path.substring("/api/".length());
            params.putAll(form);
        } else {
            // The legacy form: api_name is the path, and the form field of that name holds the
            // parameters, URL-encoded.
            api = params.get("api_name");
            if (api != null && form.containsKey(api)) {
                params.putAll(parse(form.get(api)));
            }
        }
        String answer = answer(api, params, query, form, cookie(exchange, "BDUSS"));
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, answer == null ? 404 : 200, body);
    }

    /**
     * The answer to one API call, or null for none (404): api is the path as requested, params
     * the query's and the form's fields.
     */
    protected String answer(String api, Map<String, String> params, String query, Map<String, String> form,
            String bduss) {
        while (api != null && api.startsWith("/")) {
            api = api.substring(1);
        }
        Handler handler = api == null ? null : handlers.get(api);
        if (handler == null) {
            return null;
        }
        try {
            synchronized (this) {
                return handler.handle(new Request(api, params, account(bduss))).toString();
            }
        } catch (ApiError e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("errno", e.errno);
            answer.addProperty("errmsg", e.getMessage());
            return answer.toString();
        }
    }

    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        InputStream in = name.contains("..") ? null : ApiServer.class.getResourceAsStream("media/" + name);
        if (in == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] body = readAll(in);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png");
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    static Map<String, String> parse(String encoded) {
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
