// Part of the API server replacement (see ApiServer): interactions (follow, subscribe, likes, share, barrages).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static apiserver.MediaApi.array;
import static apiserver.MediaApi.obj;
import static apiserver.MediaApi.str;

/**
 * What it keeps: a follow in the follower's follows (user ids, in the order made) and
 * follow_times (user id to the time, s); a subscription in the user's subscribes (drama ids) and
 * the drama's subscribers count; a like in the item's likes (user ids) and like_times (user id to
 * the time, s), on episodes, periphery videos, mini videos, dynamics and barrages; a share in the
 * item's shares count; a barrage in data.barrages (id, target: the video's vid, user, content,
 * playat (s), color, likes, time). op_type 1 does, 2 undoes.
 */
final class InteractApi {

    private InteractApi() {
    }

    static void register(ApiServer server) {
        server.on("interact/follow", request -> {
            JsonObject user = request.requireUser();
            String uk = str(server.get("users", request.param("uk")), "id");
            mark(user, "follows", "follow_times", uk, "1".equals(request.param("op_type")));
            return ApiServer.ok(null);
        });
        server.on("interact/subscribe", request -> {
            JsonObject user = request.requireUser();
            JsonObject drama = server.get("dramas", request.param("id"));
            boolean on = "1".equals(request.param("op_type"));
            if (mark(user, "subscribes", null, str(drama, "id"), on)) {
                drama.addProperty("subscribers", MediaApi.count(drama, "subscribers") + (on ? 1 : -1));
            }
            // the app toasts errmsg after a subscribe or its undoing
            JsonObject answer = ApiServer.ok(null);
            answer.addProperty("errmsg", on ? "追剧成功" : "已取消追剧");
            return answer;
        });
        server.on("interact/videoLike", request -> like(request, MediaApi.video(server, request.param("vid"))[1]));
        ApiServer.Handler episodeLike = request -> like(request, "periphery".equals(request.param("resource_type"))
                ? MediaApi.periphery(server, request.param("id"))[1] : MediaApi.episode(server, request.param("id"))[1]);
        server.on("interact/episodeLike", episodeLike);
        server.on("dramaui/interact/episodeLike", episodeLike);
        server.on("interact/dynamicLike", request -> like(request, MediaApi.dynamic(server, request.param("dynamic_id"))[1]));
        server.on("interact/share", request -> {
            String id = request.param("share_id");
            String type = request.param("share_type");
            JsonObject item = "drama".equals(type) ? server.get("dramas", id)
                    : "episode".equals(type) ? MediaApi.episode(server, id)[1]
                    : "periphery".equals(type) ? MediaApi.periphery(server, id)[1]
                    : "video".equals(type) ? MediaApi.video(server, id)[1] : MediaApi.dynamic(server, id)[1];
            item.addProperty("shares", MediaApi.count(item, "shares") + 1);
            return ApiServer.ok(new JsonObject());
        });
        server.on("interact/barragelist", request -> barrageList(server, request));
        server.on("interact/barrageadd", request -> {
            JsonObject user = request.requireUser();
            JsonObject barrage = obj("id", server.newId("br"), "target", request.param("vid"), "user", str(user, "id"),
                    "content", request.param("content"), "playat", request.intParam("playat", 0),
                    "color", request.param("color"), "likes", new JsonArray(), "time", CommentApi.now());
            server.data.getAsJsonArray("barrages").add(barrage);
            return ApiServer.ok(barrage(barrage, user));
        });
        server.on("interact/barragelike", request -> {
            JsonObject user = request.requireUser();
            JsonObject barrage = server.get("barrages", request.param("reply_id"));
            mark(barrage, "likes", "like_times", str(user, "id"), "1".equals(request.param("type")));
            return ApiServer.ok(null);
        });
    }

    private static JsonObject like(ApiServer.Request request, JsonObject item) {
        mark(item, "likes", "like_times", str(request.requireUser(), "id"), "1".equals(request.param("op_type")));
        return ApiServer.ok(null);
    }

    /**
     * Adds the id to (on) or takes it from the object's list, and its time to or from the map
     * named times (if any); true when that changed the list.
     */
    static boolean mark(JsonObject object, String list, String times, String id, boolean on) {
        if (!object.has(list)) {
            object.add(list, new JsonArray());
        }
        if (times != null && !object.has(times)) {
            object.add(times, new JsonObject());
        }
        JsonArray ids = object.getAsJsonArray(list);
        boolean had = ids.contains(new JsonPrimitive(id));
        if (on && !had) {
            ids.add(id);
            if (times != null) {
                object.getAsJsonObject(times).addProperty(id, CommentApi.now());
            }
        } else if (!on && had) {
            ids.remove(new JsonPrimitive(id));
            if (times != null) {
                object.getAsJsonObject(times).remove(id);
            }
        }
        return on != had;
    }

    /** The video's barrages from playat for interval seconds, at most count of them. */
    private static JsonObject barrageList(ApiServer server, ApiServer.Request request) {
        int from = request.intParam("playat", 0);
        int to = from + Math.max(1, request.intParam("interval", 10));
        JsonArray list = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray("barrages")) {
            JsonObject barrage = element.getAsJsonObject();
            int at = barrage.get("playat").getAsInt();
            if (str(barrage, "target").equals(request.param("vid")) && at >= from && at < to
                    && list.size() < request.intParam("count", 200)) {
                list.add(barrage(barrage, request.user));
            }
        }
        return ApiServer.ok(obj("list", list));
    }

    /** A barrage as Danmaku reads it. */
    private static JsonObject barrage(JsonObject barrage, JsonObject viewer) {
        String self = str(viewer, "id");
        JsonArray likes = array(barrage, "likes");
        return obj("reply_id", str(barrage, "id"), "content", str(barrage, "content"), "playat", barrage.get("playat"),
                "is_self", str(barrage, "user").equals(self), "create_time", barrage.has("time") ? barrage.get("time").getAsLong() : 0,
                "style", obj("color", str(barrage, "color")),
                "up_info", obj("is_uped", likes.contains(new JsonPrimitive(self)) ? 1 : 0, "show_up", 1, "up_count", likes.size()));
    }
}
