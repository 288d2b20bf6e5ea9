// Part of the API server replacement (see ApiServer): system: config, splash ad, back-to-source, push settings, reports, feedback, watch tasks, the update check.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneId;
import java.util.Map;

final class SystemApi {

    private SystemApi() {
    }

    static void register(ApiServer server) {
        server.on("system/update", request -> update(server));
        server.on("system/backtosource", request -> backToSource(server, request));
        server.on("system/setpushconf", request -> setPushConf(server, request));
        server.on("system/report", request -> report(server, request));
        server.on("system/excprpt", request -> exceptionReport(server, request));
        server.on("system/feedback", request -> feedback(server, request));
        server.on("activity/watchTaskFinish", request -> watchTaskFinish(server, request));
        server.on("system/clientupdate", request -> clientUpdate(server, request));
    }

    /** The app's remote config, its splash ad from the data's "splash". */
    private static JsonObject update(ApiServer server) {
        JsonObject config = server.data.getAsJsonObject("config").deepCopy();
        JsonObject splash = server.data.getAsJsonObject("splash");
        ZoneId zone = ZoneId.systemDefault();
        JsonObject ad = new JsonObject();
        ad.addProperty("id", splash.get("id").getAsString());
        ad.addProperty("material_type", 1);
        ad.addProperty("material_url", server.media(splash.get("image").getAsString()));
        ad.addProperty("material_md5", md5(splash.get("image").getAsString()));
        ad.addProperty("reverse_time", splash.get("duration").getAsInt());
        ad.addProperty("jump_btn_show", 1);
        ad.addProperty("max_daily_show_times", splash.get("max_daily_show_times").getAsInt());
        ad.addProperty("online_time", server.today.minusDays(1).atStartOfDay(zone).toEpochSecond());
        ad.addProperty("expire_time", server.today.plusDays(splash.get("days_online").getAsLong()).atStartOfDay(zone).toEpochSecond());
        ad.addProperty("scheme", splash.get("cmd").getAsString());
        JsonArray ads = new JsonArray();
        ads.add(ad);
        config.getAsJsonObject("splash").add("splash_list", ads);
        return ApiServer.ok(config);
    }

    /** The back chip of the app that opened this one; switched off for a source the data doesn't know. */
    private static JsonObject backToSource(ApiServer server, ApiServer.Request request) {
        JsonObject info = new JsonObject();
        info.addProperty("switch", 0);
        for (JsonElement element : server.data.getAsJsonArray("back_sources")) {
            JsonObject source = element.getAsJsonObject();
            if (source.get("source").getAsString().equals(request.param("source"))) {
                info.addProperty("switch", 1);
                info.addProperty("text", source.get("text").getAsString());
                info.addProperty("icon", server.media(source.get("icon").getAsString()));
                info.addProperty("scheme", source.get("scheme").getAsString());
            }
        }
        JsonObject data = new JsonObject();
        data.add("back_info", info);
        return ApiServer.ok(data);
    }

    /** Keeps the push switches ({"name":"0|1"}) in the config's switch_list and answers it back. */
    private static JsonObject setPushConf(ApiServer server, ApiServer.Request request) {
        JsonObject changes;
        try {
            changes = JsonParser.parseString(request.param("switch_conf")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiServer.ApiError(1, "switch_conf 格式错误");
        }
        JsonArray switches = server.data.getAsJsonObject("config").getAsJsonObject("push_conf").getAsJsonArray("switch_list");
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            for (JsonElement element : switches) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("name").getAsString().equals(change.getKey())) {
                    item.addProperty("switch", "1".equals(change.getValue().getAsString()) ? 1 : 0);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("errno", 0);
        data.add("switch_list", switches.deepCopy());
        return ApiServer.ok(data);
    }

    /**
     * The login report, and the episode page's watch report (watch_info: [{drama_id, episode_id,
     * play_at}]): a signed-in user's episode goes on top of the account's "watched" list
     * [{drama, episode, play_at, time}], one entry a drama, newest first; user/watchlist reads it.
     */
    private static JsonObject report(ApiServer server, ApiServer.Request request) {
        if (request.user != null && !request.param("watch_info").isEmpty()) {
            JsonArray watched = request.user.has("watched") ? request.user.getAsJsonArray("watched") : new JsonArray();
            for (JsonElement element : JsonParser.parseString(request.param("watch_info")).getAsJsonArray()) {
                JsonObject info = element.getAsJsonObject();
                if (!info.has("drama_id") || !info.has("episode_id") || server.find("dramas", info.get("drama_id").getAsString()) == null) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("drama", info.get("drama_id").getAsString());
                entry.addProperty("episode", info.get("episode_id").getAsString());
                entry.addProperty("play_at", info.has("play_at") ? info.get("play_at").getAsDouble() : 0);
                entry.addProperty("time", System.currentTimeMillis() / 1000);
                JsonArray updated = new JsonArray();
                updated.add(entry);
                for (JsonElement old : watched) {
                    if (!old.getAsJsonObject().get("drama").equals(entry.get("drama"))) {
                        updated.add(old);
                    }
                }
                watched = updated;
            }
            request.user.add("watched", watched);
        }
        return ApiServer.ok(new JsonObject());
    }

    /** Keeps the app's exception reports in the data's "exception_reports". */
    private static JsonObject exceptionReport(ApiServer server, ApiServer.Request request) {
        MediaApi.append(server.data, "exception_reports", MediaApi.obj("type", request.param("excp_type"),
                "data", request.param("excp_data"), "time", CommentApi.now()));
        return ApiServer.ok(new JsonObject());
    }

    /** Keeps the feedback page's content (the contact after "&") in the data's "feedbacks" and thanks for it. */
    private static JsonObject feedback(ApiServer server, ApiServer.Request request) {
        MediaApi.append(server.data, "feedbacks", MediaApi.obj("content", request.param("content"),
                "user", MediaApi.str(request.user, "id"), "time", CommentApi.now()));
        JsonObject answer = ApiServer.ok(new JsonObject());
        answer.addProperty("errmsg", "感谢你的反馈，我们会尽快处理");
        return answer;
    }

    /** Finishes the watch task of the token once for each user (or the device, signed out). */
    private static JsonObject watchTaskFinish(ApiServer server, ApiServer.Request request) {
        JsonObject task = null;
        for (JsonElement element : server.data.getAsJsonArray("watch_tasks")) {
            if (element.getAsJsonObject().get("token").getAsString().equals(request.param("token"))) {
                task = element.getAsJsonObject();
            }
        }
        if (task == null) {
            throw new ApiServer.ApiError(404, "活动已结束");
        }
        String who = request.user == null ? "" : request.user.get("id").getAsString();
        JsonArray finished = task.getAsJsonArray("finished");
        for (JsonElement element : finished) {
            if (element.getAsString().equals(who)) {
                throw new ApiServer.ApiError(1, "任务已完成，奖励已领取过");
            }
        }
        finished.add(who);
        JsonObject data = new JsonObject();
        data.addProperty("image_url", server.media(task.get("image").getAsString()));
        data.addProperty("message", task.get("message").getAsString());
        data.addProperty("scheme", task.get("scheme").getAsString());
        return ApiServer.ok(data);
    }

    /**
     * The update check of the client-update stand-in: status "1" and the package (URL, md5) when the
     * data's app_version is newer than the app's version_code, else status "0".
     */
    private static JsonObject clientUpdate(ApiServer server, ApiServer.Request request) {
        JsonObject latest = server.data.getAsJsonObject("app_version");
        JsonObject data = new JsonObject();
        if (latest.get("version_code").getAsInt() <= request.intParam("version_code", 0)) {
            data.addProperty("status", "0");
            return ApiServer.ok(data);
        }
        data.addProperty("status", "1");
        data.addProperty("force", "0");
        data.addProperty("version_name", latest.get("version_name").getAsString());
        data.addProperty("changelog", latest.get("note").getAsString());
        data.addProperty("download_url", server.media(latest.get("package").getAsString()));
        data.addProperty("md5", md5(latest.get("package").getAsString()));
        return ApiServer.ok(data);
    }

    /** The lowercase hex md5 of a file under media/. */
    static String md5(String media) {
        try (InputStream in = ApiServer.class.getResourceAsStream("media/" + media)) {
            if (in == null) {
                throw new ApiServer.ApiError(404, "文件不存在");
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(ApiServer.readAll(in));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
