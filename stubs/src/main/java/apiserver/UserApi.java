// Part of the API server replacement (see ApiServer): users, their lists and the message center.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apiserver.MediaApi.array;
import static apiserver.MediaApi.has;
import static apiserver.MediaApi.obj;
import static apiserver.MediaApi.str;

/**
 * Users are data.users and the accounts signed in since the start. What it keeps on an account:
 * name, description, sex, birthday (as edited); watched [{drama, episode, play_at, time}], newest
 * first, one a drama (SystemApi's system/report puts the episode page's watch reports there);
 * remarks {drama id: {star_num, text, time}}; message_ids {event: {id, time}}, which numbers the
 * message center's events as the account first has them; messages_seen (the newest msg_id read).
 * It reads follows/follow_times, subscribes, likes/like_times (InteractApi) and comments' owner.
 */
final class UserApi {

    private UserApi() {
    }

    static void register(ApiServer server) {
        server.on("user/profile", request -> profile(server, request));
        server.on("user/editprofile", UserApi::editProfile);
        server.on("user/drawer", request -> drawer(server, request));
        server.on("user/watchlist", request -> watchList(server, request));
        server.on("user/subscribelist", request -> dramaList(server, request, "subscribe_drama_normal",
                dramas(server, request.requireUser(), "subscribes")));
        server.on("user/publishList", request -> dramaList(server, request, "publish_drama_normal",
                dramas(server, target(server, request), "author")));
        server.on("user/remark", request -> remark(server, request));
        server.on("user/followlist", request -> follows(server, request, true));
        server.on("user/fansList", request -> follows(server, request, false));
        server.on("user/dynamiclist", request -> dynamicList(server, request));
        server.on("message/messagecenter", request -> messageCenter(server, request));
    }

    /** The user of the uk parameter, else the caller (who must be signed in). */
    private static JsonObject target(ApiServer server, ApiServer.Request request) {
        return request.param("uk").isEmpty() ? request.requireUser() : server.get("users", request.param("uk"));
    }

    /** A user's page: the user, counts, tabs (the own page's with its editable fields). */
    private static JsonObject profile(ApiServer server, ApiServer.Request request) {
        JsonObject user = target(server, request);
        boolean self = str(user, "id").equals(str(request.user, "id"));
        JsonObject data = MediaApi.userInfo(server, user, request.user);
        data.addProperty("is_self", self ? 1 : 0);
        data.addProperty("big_avatar", str(data, "avatar"));
        data.addProperty("sex", user.has("sex") ? user.get("sex").getAsInt() : -1);
        data.add("interact_info", counts(server, user));
        data.add("constellation_info", obj("birthday", str(user, "birthday")));
        JsonArray tabs = new JsonArray();
        tabs.add(obj("tab_id", "dynamiclist", "tab_name", "动态"));
        if (self) {
            tabs.add(obj("tab_id", "watchlist", "tab_name", "看过"));
            tabs.add(obj("tab_id", "subscribe", "tab_name", "追剧"));
        }
        tabs.add(obj("tab_id", "publish", "tab_name", "作品"));
        data.add("tab_info", tabs);
        if (self) {
            JsonArray edit = new JsonArray();
            edit.add(obj("name", "nickname", "title", "昵称", "value", str(user, "name"), "is_edit", 1));
            edit.add(obj("name", "sex", "title", "性别", "value", str(user, "sex"), "is_edit", 1));
            edit.add(obj("name", "birthday", "title", "生日", "value", str(user, "birthday"), "is_edit", 1));
            edit.add(obj("name", "describe", "title", "简介", "value", str(user, "description"), "is_edit", 1));
            for (JsonElement item : edit) {
                // what the edit page toasts for the field when it is not editable (the nickname after a change)
                item.getAsJsonObject().addProperty("info", str(item.getAsJsonObject(), "title") + "暂时不能修改");
            }
            data.add("edit_info", edit);
        }
        return ApiServer.ok(data);
    }

    /** Changes the caller's nickname, description, sex (1 male, 0 female) or birthday; the avatar goes through the sign-in service. */
    private static JsonObject editProfile(ApiServer.Request request) {
        JsonObject user = request.requireUser();
        String[][] fields = {{"nickname", "name"}, {"describe", "description"}, {"sex", "sex"}, {"birthday", "birthday"}};
        for (String[] field : fields) {
            String value = request.param(field[0]).trim();
            if (!request.params.containsKey(field[0])) {
                continue;
            } else if (value.isEmpty() || (field[0].equals("sex") && !value.matches("[01]"))) {
                throw new ApiServer.ApiError(2, "修改失败，请检查填写的内容");
            }
            user.addProperty(field[1], value);
        }
        return ApiServer.ok(null);
    }

    /** The drawer: the caller's card and counters, and its rows (the messages row with the unread ones). */
    private static JsonObject drawer(ApiServer server, ApiServer.Request request) {
        JsonObject user = request.requireUser();
        JsonObject info = MediaApi.userInfo(server, user, user);
        JsonObject counts = counts(server, user);
        counts.addProperty("subscribe_num", String.valueOf(dramas(server, user, "subscribes").size()));
        counts.addProperty("publish_num", String.valueOf(dramas(server, user, "author").size()));
        info.add("interact_info", counts);
        int unread = 0;
        for (JsonObject message : messages(server, user)) {
            unread += message.get("msg_id").getAsLong() > MediaApi.count(user, "messages_seen") ? 1 : 0;
        }
        JsonArray rows = new JsonArray();
        rows.add(obj("id", "mine", "content", "个人主页", "cmd", str(info, "cmd")));
        rows.add(obj("id", "message", "content", "消息", "cmd", "bddrama://message/interactiveMessage", "usr_msg_num", unread));
        rows.add(obj("id", "setting", "content", "设置", "cmd", "bddrama://setting"));
        return ApiServer.ok(obj("user_info", info, "tab_info", rows));
    }

    /** The caller's watched dramas, newest first, each at its last watched episode; pn/rn pages. */
    private static JsonObject watchList(ApiServer server, ApiServer.Request request) {
        JsonArray items = new JsonArray();
        for (JsonElement element : array(request.user, "watched")) {
            JsonObject watched = element.getAsJsonObject();
            JsonObject drama = server.find("dramas", str(watched, "drama"));
            JsonObject episode = ApiServer.find(array(drama, "episodes"), str(watched, "episode"));
            if (episode != null) {
                items.add(obj("tpl_name", "watchlist_drama_normal", "watch_time", str(watched, "time"),
                        "drama_info", dramaInfo(server, drama, request.user),
                        "watch_info", MediaApi.episodeInfo(server, drama, episode, request.user)));
            }
        }
        return ApiServer.ok(page(items, "list", request.intParam("pn", 1), request.intParam("rn", 10)));
    }

    /** Drama cards of the own page's lists (the drama, its author, its episodes out); pn/rn pages. */
    private static JsonObject dramaList(ApiServer server, ApiServer.Request request, String template, List<JsonObject> dramas) {
        JsonArray items = new JsonArray();
        for (JsonObject drama : dramas) {
            JsonArray episodes = new JsonArray();
            for (JsonObject episode : MediaApi.released(drama)) {
                episodes.add(MediaApi.episodeInfo(server, drama, episode, request.user));
            }
            items.add(obj("tpl_name", template, "drama_info", dramaInfo(server, drama, request.user),
                    "author_info", MediaApi.userInfo(server, server.find("users", str(drama, "author")), request.user),
                    "episode_list_info", obj("has_more", 0, "list", episodes)));
        }
        return ApiServer.ok(page(items, "list", request.intParam("pn", 1), request.intParam("rn", 10)));
    }

    /** A drama as these lists' cards read it: with its tags as label_list, which they show before the title. */
    private static JsonObject dramaInfo(ApiServer server, JsonObject drama, JsonObject viewer) {
        JsonObject info = MediaApi.dramaInfo(server, drama, viewer);
        JsonArray labels = new JsonArray();
        array(drama, "tags").forEach(tag -> labels.add(obj("label_id", tag.getAsString(), "label_name", tag.getAsString())));
        info.add("label_list", labels);
        return info;
    }

    /** The dramas the user subscribed to ("subscribes") or made ("author"). */
    private static List<JsonObject> dramas(ApiServer server, JsonObject user, String how) {
        List<JsonObject> dramas = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("dramas")) {
            JsonObject drama = element.getAsJsonObject();
            if (how.equals("author") ? str(drama, "author").equals(str(user, "id")) : has(user, how, str(drama, "id"))) {
                dramas.add(drama);
            }
        }
        return dramas;
    }

    /** The caller's rating of the drama. */
    private static JsonObject remark(ApiServer server, ApiServer.Request request) {
        JsonObject user = request.requireUser();
        String drama = str(server.get("dramas", request.param("drama_id")), "id");
        JsonObject remark = user.has("remarks") && user.getAsJsonObject("remarks").has(drama)
                ? user.getAsJsonObject("remarks").getAsJsonObject(drama) : null;
        JsonObject data = obj("is_show", 1, "is_user_remarked", remark == null ? 0 : 1);
        if (remark != null) {
            data.add("user_remark_info", obj("star_num", remark.get("star_num"), "remark_text", str(remark, "text"),
                    "remark_time", str(remark, "time")));
        }
        return ApiServer.ok(data);
    }

    /** Whom the user (uk, else the caller) follows, in the order followed, or who follows the user; 20 a page (pn). */
    private static JsonObject follows(ApiServer server, ApiServer.Request request, boolean following) {
        JsonObject user = target(server, request);
        JsonArray items = new JsonArray();
        if (following) {
            for (JsonElement id : array(user, "follows")) {
                items.add(MediaApi.userInfo(server, server.find("users", id.getAsString()), request.user));
            }
        } else {
            for (JsonElement element : server.users()) {
                if (has(element.getAsJsonObject(), "follows", str(user, "id"))) {
                    items.add(MediaApi.userInfo(server, element.getAsJsonObject(), request.user));
                }
            }
        }
        return ApiServer.ok(page(items, following ? "follow_list" : "fans_list", request.intParam("pn", 1), 20));
    }

    /** The user's dynamics (newest first), then mini videos; rn after the cursor (the last id sent). */
    private static JsonObject dynamicList(ApiServer server, ApiServer.Request request) {
        JsonObject user = target(server, request);
        List<JsonObject> dynamics = new ArrayList<>();
        array(user, "dynamics").forEach(dynamic -> dynamics.add(dynamic.getAsJsonObject()));
        dynamics.sort(Comparator.comparingLong((JsonObject dynamic) -> dynamic.get("time").getAsLong()).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject dynamic : dynamics) {
            items.add(MediaApi.dynamicItem(server, user, dynamic, request.user));
        }
        for (JsonElement element : array(user, "minivideos")) {
            JsonObject video = element.getAsJsonObject();
            String id = str(video, "id");
            items.add(obj("tpl_name", "dynamic_video_vertical", "dynamic_info", obj("id", id, "thread_id", id, "feed_id", id,
                    "cmd", "bddrama://miniVideo/detail?vid=" + id, "content", str(video, "title"),
                    "interact_info", MediaApi.interactInfo(server, video), "like_info", MediaApi.likeInfo(video, "video", request.user),
                    "play_info", MediaApi.playInfo(server, video))));
        }
        int from = 0;
        for (int i = 0; i < items.size(); i++) {
            from = str(items.get(i).getAsJsonObject().getAsJsonObject("dynamic_info"), "id").equals(request.param("cursor")) ? i + 1 : from;
        }
        int size = Math.max(1, request.intParam("rn", 10));
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            list.add(items.get(i));
        }
        String cursor = list.isEmpty() ? request.param("cursor")
                : str(list.get(list.size() - 1).getAsJsonObject().getAsJsonObject("dynamic_info"), "id");
        return ApiServer.ok(obj("user_info", MediaApi.userInfo(server, user, request.user), "list", list,
                "has_more", from + size < items.size() ? 1 : 0, "cursor", cursor));
    }

    /**
     * Other users' follows of the caller, comments on its content and replies to its comments, and
     * likes of these: newest first, 20 a page from end_cursor (a msg_id; the next page's first
     * comes back as end_cursor).
     */
    private static JsonObject messageCenter(ApiServer server, ApiServer.Request request) {
        JsonObject user = request.requireUser();
        List<JsonObject> messages = messages(server, user);
        long cursor = request.intParam("end_cursor", 0);
        if (cursor == 0 && !messages.isEmpty()) {
            user.add("messages_seen", messages.get(0).get("msg_id"));
        }
        JsonArray list = new JsonArray();
        long next = 0;
        for (JsonObject message : messages) {
            if (cursor > 0 && message.get("msg_id").getAsLong() > cursor) {
                continue;
            } else if (list.size() == 20) {
                next = message.get("msg_id").getAsLong();
                break;
            }
            list.add(message);
        }
        return ApiServer.ok(obj("has_more", next > 0 ? 1 : 0, "end_cursor", next, "list", list));
    }

    /** The caller's messages, newest (highest msg_id) first. */
    private static List<JsonObject> messages(ApiServer server, JsonObject me) {
        String self = str(me, "id");
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement element : server.users()) {
            JsonObject other = element.getAsJsonObject();
            if (has(other, "follows", self) && !str(other, "id").equals(self)) {
                messages.add(message(me, "follow:" + str(other, "id"), time(other, "follow_times", self),
                        "message_follow_normal", "关注了你", MediaApi.userInfo(server, other, me)));
            }
        }
        // the caller's content: its comments, dynamics, mini videos and the videos of its dramas
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (str(comment, "user").equals(self)) {
                mine.add(comment);
            } else if (owner(server, comment).equals(self)) {
                String parent = str(comment, "parent");
                JsonObject replied = parent.isEmpty() ? null : server.find("comments", parent);
                JsonObject message = message(me, "comment:" + str(comment, "id"), comment.get("time").getAsLong(),
                        "message_comment_normal", parent.isEmpty() ? "评论了你的作品" : "回复了你的评论",
                        MediaApi.userInfo(server, server.find("users", str(comment, "user")), me));
                String link = content(server, message, str(comment, "target"));
                message.add("comment", obj("content_status", 1, "content", str(comment, "content"),
                        "reply", replied != null && str(replied, "user").equals(self) ? str(replied, "content") : "", "play_cmd", link));
                messages.add(message);
            }
        }
        array(me, "dynamics").forEach(item -> mine.add(item.getAsJsonObject()));
        array(me, "minivideos").forEach(item -> mine.add(item.getAsJsonObject()));
        for (JsonObject drama : dramas(server, me, "author")) {
            array(drama, "episodes").forEach(item -> mine.add(item.getAsJsonObject()));
            array(drama, "periphery").forEach(item -> mine.add(item.getAsJsonObject()));
        }
        for (JsonObject item : mine) {
            for (JsonElement liker : array(item, "likes")) {
                JsonObject user = server.find("users", liker.getAsString());
                if (user != null && !liker.getAsString().equals(self)) {
                    JsonObject message = message(me, "like:" + str(item, "id") + ":" + liker.getAsString(),
                            time(item, "like_times", liker.getAsString()), "message_like_normal",
                            item.has("target") ? "赞了你的评论" : "赞了你的作品", MediaApi.userInfo(server, user, me));
                    content(server, message, item.has("target") ? str(item, "target") : str(item, "id"));
                    messages.add(message);
                }
            }
        }
        messages.sort(Comparator.comparingLong((JsonObject message) -> message.get("msg_id").getAsLong()).reversed());
        return messages;
    }

    /** Whose content a comment answers: its owner as posted, else its parent's author or its thread's owner. */
    private static String owner(ApiServer server, JsonObject comment) {
        JsonObject parent = server.find("comments", str(comment, "parent"));
        return comment.has("owner") ? str(comment, "owner")
                : parent != null ? str(parent, "user") : CommentApi.owner(server, str(comment, "target"));
    }

    /** The time of the id in the object's map of times, or 0. */
    private static long time(JsonObject object, String times, String id) {
        return object.has(times) && object.getAsJsonObject(times).has(id) ? object.getAsJsonObject(times).get(id).getAsLong() : 0;
    }

    /** A message of the event, numbered (and timed, unless time > 0) when the caller first has it. */
    private static JsonObject message(JsonObject me, String event, long time, String template, String title, JsonObject from) {
        if (!me.has("message_ids")) {
            me.add("message_ids", new JsonObject());
        }
        JsonObject ids = me.getAsJsonObject("message_ids");
        if (!ids.has(event)) {
            ids.add(event, obj("id", ids.size() + 1, "time", time > 0 ? time : CommentApi.now()));
        }
        return obj("msg_id", ids.getAsJsonObject(event).get("id"), "tpl_name", template, "title", title,
                "make_time", ids.getAsJsonObject(event).get("time"), "user_info", from);
    }

    /** Adds the link and picture of what a message is on (an episode, periphery video, dynamic or mini video); the link. */
    private static String content(ApiServer server, JsonObject message, String target) {
        String link = "";
        String picture = "";
        JsonObject[] found;
        if ((found = MediaApi.inDramas(server, "episodes", target)) != null) {
            link = "bddrama://video/detail?drama_id=" + str(found[0], "id") + "&episode_id=" + target;
            picture = str(found[1], "cover");
            message.addProperty("drama_id", str(found[0], "id"));
            message.addProperty("ep_id", target);
        } else if ((found = MediaApi.inDramas(server, "periphery", target)) != null) {
            link = "bddrama://video/detail?drama_id=" + str(found[0], "id") + "&video_type=1&periphery_id=" + target;
            picture = str(found[1], "cover");
        } else if ((found = MediaApi.inUsers(server, "dynamics", target)) != null) {
            JsonArray images = array(found[1], "images");
            link = "bddrama://textImage/detail?dt_id=" + target;
            picture = images.isEmpty() ? str(found[0], "avatar") : images.get(0).getAsString();
        } else if ((found = MediaApi.inUsers(server, "minivideos", target)) != null) {
            link = "bddrama://miniVideo/detail?vid=" + target;
            picture = str(found[1], "cover");
        }
        message.addProperty("play_cmd", link);
        message.addProperty("poster_exquisite", picture.isEmpty() ? "" : server.media(picture));
        return link;
    }

    /** The user's fans and follows counts. */
    private static JsonObject counts(ApiServer server, JsonObject user) {
        int fans = MediaApi.fans(server, str(user, "id"));
        int follows = array(user, "follows").size();
        return obj("fans_num", fans, "fans_num_str", String.valueOf(fans), "fans_text", "粉丝",
                "follow_num", follows, "follow_num_str", String.valueOf(follows), "follow_text", "关注");
    }

    /** Page pn (from 1) of size items under the key, with has_more. */
    private static JsonObject page(JsonArray items, String key, int pn, int size) {
        int from = Math.max(0, pn - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            list.add(items.get(i));
        }
        return obj("has_more", from + size < items.size() ? 1 : 0, key, list);
    }
}
