// Part of the API server replacement (see ApiServer): comments and their replies.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment in data.comments: id, target (the thread: an episode, periphery video, dynamic or mini
 * video id), user, content, time (s), likes (user ids), parent ("" for a comment, else the id of
 * the comment it replies under), and as posted here: owner (the user whose content it answers:
 * the target's owner, or for a reply the author of the comment replied to), reply_to (that
 * author when the reply answers a reply), image ({url, width, height}), like_times (user id to the
 * time of the like) and reports ([{user, reason, time}]).
 */
final class CommentApi {

    private CommentApi() {
    }

    static void register(ApiServer server) {
        server.on("comment/list", request -> page(server, request, thread(server, request, ""), null));
        server.on("comment/detail", request -> {
            JsonObject parent = comment(server, request);
            return page(server, request, thread(server, request, parent.get("id").getAsString()), parent);
        });
        server.on("comment/add", request -> add(server, request));
        server.on("comment/like", request -> {
            JsonObject user = request.requireUser();
            InteractApi.mark(comment(server, request), "likes", "like_times", user.get("id").getAsString(),
                    !"unlike".equals(request.param("type")));
            return ApiServer.ok(null);
        });
        server.on("comment/delete", request -> {
            JsonObject user = request.requireUser();
            JsonObject comment = comment(server, request);
            if (!comment.get("user").getAsString().equals(user.get("id").getAsString())) {
                throw new ApiServer.ApiError(403, "只能删除自己的评论");
            }
            String id = comment.get("id").getAsString();
            JsonArray comments = server.data.getAsJsonArray("comments");
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject item = comments.get(i).getAsJsonObject();
                if (item.get("id").getAsString().equals(id) || item.get("parent").getAsString().equals(id)) {
                    comments.remove(i);
                }
            }
            return ApiServer.ok(null);
        });
        server.on("comment/report", request -> {
            MediaApi.append(comment(server, request), "reports",
                    MediaApi.obj("user", MediaApi.str(request.user, "id"), "reason", request.param("reason"), "time", now()));
            return ApiServer.ok(null);
        });
    }

    private static JsonObject add(ApiServer server, ApiServer.Request request) {
        JsonObject user = request.requireUser();
        String target = request.param("thread_id");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", server.newId("cm"));
        comment.addProperty("target", target);
        comment.addProperty("user", user.get("id").getAsString());
        comment.addProperty("content", request.param("content"));
        comment.addProperty("time", now());
        comment.add("likes", new JsonArray());
        if (request.param("reply_id").isEmpty()) {
            comment.addProperty("parent", "");
            comment.addProperty("owner", owner(server, target));
        } else {
            // A reply to a reply is kept under the comment that both answer.
            JsonObject replied = comment(server, request);
            String parent = replied.get("parent").getAsString();
            comment.addProperty("parent", parent.isEmpty() ? replied.get("id").getAsString() : parent);
            comment.addProperty("owner", replied.get("user").getAsString());
            comment.addProperty("reply_to", parent.isEmpty() ? "" : replied.get("user").getAsString());
        }
        if (!request.param("image").isEmpty()) {
            comment.add("image", JsonParser.parseString(request.param("image")));
        }
        server.data.getAsJsonArray("comments").add(comment);
        JsonObject data = new JsonObject();
        data.add("comment", render(server, request, comment));
        return ApiServer.ok(data);
    }

    /** The comment named by reply_id in the thread thread_id. */
    private static JsonObject comment(ApiServer server, ApiServer.Request request) {
        JsonObject comment = server.get("comments", request.param("reply_id"));
        if (!comment.get("target").getAsString().equals(request.param("thread_id"))) {
            throw new ApiServer.ApiError(404, "评论不存在");
        }
        return comment;
    }

    /** The thread's comments under parent ("" for the thread's own comments), newest first. */
    private static List<JsonObject> thread(ApiServer server, ApiServer.Request request, String parent) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.get("target").getAsString().equals(request.param("thread_id"))
                    && comment.get("parent").getAsString().equals(parent)) {
                list.add(comment);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return list;
    }

    /** Page pn (from 1) of rn comments; with a parent, the comment/detail answer. */
    private static JsonObject page(ApiServer server, ApiServer.Request request, List<JsonObject> comments,
            JsonObject parent) {
        int size = Math.max(1, request.intParam("rn", 20));
        int from = Math.max(0, request.intParam("pn", 1) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(comments.size(), from + size); i++) {
            list.add(render(server, request, comments.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("thread_id", request.param("thread_id"));
        data.addProperty("comment_count", comments.size());
        data.addProperty("is_over", from + size >= comments.size());
        data.add("list", list);
        if (parent != null) {
            data.addProperty("reply_id", parent.get("id").getAsString());
            data.add("detail", render(server, request, parent));
        }
        return ApiServer.ok(data);
    }

    /** A comment as CommentParser reads it, with its two newest replies when it has any. */
    static JsonObject render(ApiServer server, ApiServer.Request request, JsonObject comment) {
        JsonObject author = server.find("users", comment.get("user").getAsString());
        String self = request.user == null ? "" : request.user.get("id").getAsString();
        JsonObject item = new JsonObject();
        item.addProperty("thread_id", comment.get("target").getAsString());
        item.addProperty("reply_id", comment.get("id").getAsString());
        item.addProperty("content", comment.get("content").getAsString());
        item.addProperty("create_time", timeText(comment.get("time").getAsLong()));
        item.addProperty("uk", comment.get("user").getAsString());
        item.addProperty("uname", author == null ? "" : author.get("name").getAsString());
        item.addProperty("avatar", author == null ? "" : server.media(author.get("avatar").getAsString()));
        item.addProperty("user_cmd", "bddrama://author/other?uk=" + comment.get("user").getAsString());
        item.addProperty("like_count", comment.getAsJsonArray("likes").size());
        item.addProperty("is_uped", comment.getAsJsonArray("likes").contains(new JsonPrimitive(self)));
        item.addProperty("is_self", comment.get("user").getAsString().equals(self));
        String replyTo = comment.has("reply_to") ? comment.get("reply_to").getAsString() : "";
        JsonObject replied = replyTo.isEmpty() ? null : server.find("users", replyTo);
        if (replied != null) {
            item.addProperty("reply_to_uname", replied.get("name").getAsString());
        }
        if (comment.has("image")) {
            JsonObject image = new JsonObject();
            image.addProperty("type", "0");
            image.add("pic_info", comment.get("image"));
            image.add("link_info", comment.get("image"));
            item.add("image_list", image);
        }
        if (comment.get("parent").getAsString().isEmpty()) {
            List<JsonObject> replies = thread(server, request, comment.get("id").getAsString());
            JsonArray replyList = new JsonArray();
            for (JsonObject reply : replies.subList(0, Math.min(2, replies.size()))) {
                replyList.add(render(server, request, reply));
            }
            item.addProperty("reply_count", replies.size());
            item.add("reply_list", replyList);
        }
        return item;
    }

    /** The user whose content the target is: the drama's author, or the dynamic's or video's. */
    static String owner(ApiServer server, String target) {
        for (String list : new String[] {"episodes", "periphery"}) {
            JsonObject[] found = MediaApi.inDramas(server, list, target);
            if (found != null) {
                return found[0].get("author").getAsString();
            }
        }
        for (String list : new String[] {"dynamics", "minivideos"}) {
            JsonObject[] found = MediaApi.inUsers(server, list, target);
            if (found != null) {
                return found[0].get("id").getAsString();
            }
        }
        return "";
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** How long ago a time (s) was, as the comment lists show it. */
    static String timeText(long time) {
        long ago = Math.max(0, now() - time);
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 86400) {
            return ago / 3600 + "小时前";
        }
        return Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("M月d日"));
    }
}
