// Part of the API server replacement (see ApiServer): drama, episode, periphery and dynamic details,
// and the renderers of dramas, episodes, videos, users and dynamics that the other answers share.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Counts and states kept in the data for the run: likes (user ids) and like_times (user id to the
 * time of the like, s) on episodes, periphery videos, mini videos, dynamics and barrages; shares
 * (a count) on dramas and those items; plays (a count) on episodes and periphery videos, one for
 * each detail asked; subscribes (drama ids) on users, and a drama's subscribers count.
 * An episode's episode_order is its index (order - 1); episodes with an update day after the
 * server's date are not out yet and are left out.
 */
final class MediaApi {

    /** The clips under media/ are 160x90: height over width, as the player lays them out. */
    private static final double VIDEO_RATIO = 90.0 / 160;

    private MediaApi() {
    }

    static void register(ApiServer server) {
        server.on("media/dramaDetail", request -> dramaDetail(server, request));
        server.on("media/episodeList", request -> episodeList(server, request));
        server.on("media/videodetail", request -> {
            JsonObject[] found = episode(server, request.param("episode_id"));
            return ApiServer.ok(videoDetail(server, found[0], found[1], "episode", request.user));
        });
        server.on("media/peripheryVideoDetail", request -> {
            JsonObject[] found = periphery(server, request.param("periphery_id"));
            return ApiServer.ok(videoDetail(server, found[0], found[1], "periphery", request.user));
        });
        server.on("media/peripheryVideoList", request -> peripheryList(server, request));
        server.on("media/commonVideoDetail", request -> commonVideoDetail(server, request));
        server.on("media/dynamicDetail", request -> {
            JsonObject[] found = dynamic(server, request.param("dt_id"));
            JsonObject data = dynamicItem(server, found[0], found[1], request.user);
            data.add("author_info", data.get("user_info"));
            return ApiServer.ok(data);
        });
    }

    /** A page (pn from 1, rn a page) of the drama's episodes, with the drama, its staff and where the caller stopped. */
    private static JsonObject dramaDetail(ApiServer server, ApiServer.Request request) {
        JsonObject drama = server.get("dramas", request.param("drama_id"));
        int size = Math.max(1, request.intParam("rn", 20));
        JsonObject data = dramaPage(server, drama, request.user);
        data.add("staff_info", staffInfo(server, drama, request.user));
        data.add("episode_list_info", episodes(server, drama, Math.max(0, request.intParam("pn", 1) - 1) * size, size,
                request.user));
        for (JsonElement element : array(request.user, "watched")) {
            JsonObject watched = element.getAsJsonObject();
            JsonObject episode = ApiServer.find(array(drama, "episodes"), str(watched, "episode"));
            if (str(watched, "drama").equals(str(drama, "id")) && episode != null) {
                data.add("watch_info", episodeInfo(server, drama, episode, request.user));
            }
        }
        return ApiServer.ok(data);
    }

    /** rn episodes from the index start_num on. */
    private static JsonObject episodeList(ApiServer server, ApiServer.Request request) {
        JsonObject drama = server.get("dramas", request.param("drama_id"));
        JsonObject data = dramaPage(server, drama, request.user);
        data.add("episode_list_info", episodes(server, drama, Math.max(0, request.intParam("start_num", 0)),
                Math.max(1, request.intParam("rn", 20)), request.user));
        return ApiServer.ok(data);
    }

    /**
     * The drama's periphery videos, limit of them: the first ones; those before header_id; those
     * after tail_id; or, given both, the run from header_id to tail_id with limit / 2 either side.
     * periphery_order falls along the list, as the pagers read it.
     */
    private static JsonObject peripheryList(ApiServer server, ApiServer.Request request) {
        JsonObject drama = server.get("dramas", request.param("drama_id"));
        JsonArray videos = array(drama, "periphery");
        int limit = Math.max(1, request.intParam("limit", 20));
        int header = indexOf(videos, request.param("header_id"));
        int tail = indexOf(videos, request.param("tail_id"));
        int from = 0;
        int to = limit;
        if (header >= 0 && tail >= 0) {
            from = header - limit / 2;
            to = tail + 1 + limit / 2;
        } else if (header >= 0) {
            from = header - limit;
            to = header;
        } else if (tail >= 0) {
            from = tail + 1;
            to = tail + 1 + limit;
        }
        from = Math.max(0, from);
        to = Math.min(videos.size(), to);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(peripheryInfo(server, drama, videos.get(i).getAsJsonObject(), videos.size() - i, request.user));
        }
        JsonObject data = dramaPage(server, drama, request.user);
        data.add("periphery_list_info", obj("has_more", to < videos.size() ? 1 : 0, "pre_has_more", from > 0 ? 1 : 0,
                "list", list));
        return ApiServer.ok(data);
    }

    /** A user's mini video. */
    private static JsonObject commonVideoDetail(ApiServer server, ApiServer.Request request) {
        String vid = request.param("vid");
        JsonObject[] found = video(server, vid);
        JsonObject video = found[1];
        JsonObject info = obj("type", "video", "subtype", 0, "content", str(video, "title"),
                "play_info", playInfo(server, video),
                "like_info", likeInfo(video, "video", request.user),
                "share_info", shareInfo(server, str(video, "title"), str(found[0], "name"), str(video, "cover"),
                        "bddrama://miniVideo/detail?vid=" + vid),
                "interact_info", interactInfo(server, video));
        return ApiServer.ok(obj("thread_id", vid, "author_info", userInfo(server, found[0], request.user),
                "video_info", info));
    }

    /** The detail of an episode or periphery video as it plays (StoryNode), counted as a play. */
    private static JsonObject videoDetail(ApiServer server, JsonObject drama, JsonObject video, String kind,
            JsonObject viewer) {
        video.addProperty("plays", count(video, "plays") + 1);
        int comments = comments(server, str(video, "id"));
        JsonObject node = obj("node_id", str(video, "id"), "node_title", str(video, "title"),
                "play_info", playInfo(server, video),
                "interact_info", obj("comment_num", comments, "comment_num_str", String.valueOf(comments)));
        return obj("node_info", node, "like_info", likeInfo(video, kind, viewer),
                "subscribe_info", subscribeInfo(drama, viewer),
                "follow_info", followInfo(server.find("users", str(drama, "author")), viewer),
                "share_info", shareInfo(server, str(drama, "title") + " " + str(video, "title"),
                        str(drama, "description"), str(video, "cover"), "bddrama://video/detail?drama_id=" + str(drama, "id")
                                + ("episode".equals(kind) ? "&episode_id=" : "&video_type=1&periphery_id=") + str(video, "id")),
                "staff_info", staffInfo(server, drama, viewer));
    }

    /** drama_info and author_info of a drama's pages. */
    private static JsonObject dramaPage(ApiServer server, JsonObject drama, JsonObject viewer) {
        return obj("drama_info", dramaInfo(server, drama, viewer),
                "author_info", userInfo(server, server.find("users", str(drama, "author")), viewer));
    }

    /** episode_list_info: size episodes out from the index from on. */
    private static JsonObject episodes(ApiServer server, JsonObject drama, int from, int size, JsonObject viewer) {
        List<JsonObject> out = released(drama);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(out.size(), from + size); i++) {
            list.add(episodeInfo(server, drama, out.get(i), viewer));
        }
        return obj("has_more", from + size < out.size() ? 1 : 0, "list", list);
    }

    /** The drama's episodes that are out by the server's date, in order. */
    static List<JsonObject> released(JsonObject drama) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement element : array(drama, "episodes")) {
            if (element.getAsJsonObject().get("update").getAsInt() <= 0) {
                out.add(element.getAsJsonObject());
            }
        }
        return out;
    }

    /** A drama as DramaDetail reads it (drama_info). */
    static JsonObject dramaInfo(ApiServer server, JsonObject drama, JsonObject viewer) {
        String id = str(drama, "id");
        List<JsonObject> out = released(drama);
        JsonObject next = null;
        int likes = 0;
        int comments = 0;
        int plays = 0;
        for (JsonElement element : array(drama, "episodes")) {
            JsonObject episode = element.getAsJsonObject();
            if (next == null && episode.get("update").getAsInt() > 0) {
                next = episode;
            }
            likes += array(episode, "likes").size();
            comments += comments(server, str(episode, "id"));
            plays += count(episode, "plays");
        }
        JsonArray icons = new JsonArray();
        for (JsonElement staff : staffInfo(server, drama, viewer).getAsJsonArray("list")) {
            icons.add(obj("avatar", str(staff.getAsJsonObject().getAsJsonObject("user_info"), "avatar")));
        }
        JsonArray category = new JsonArray();
        array(drama, "tags").forEach(category::add);
        return obj("drama_id", id, "title", str(drama, "title"), "describe", str(drama, "description"),
                "cmd", "bddrama://drama/detail?drama_id=" + id,
                "poster_vertical", server.media(str(drama, "cover")), "poster_horizontal", server.media(str(drama, "cover")),
                "episode_count", out.size(),
                "episode_str", next == null ? "全" + out.size() + "集" : "更新至第" + out.size() + "集",
                "has_ending", next == null ? 1 : 0,
                "update_time_text", next == null ? "" : server.today.plusDays(next.get("update").getAsInt())
                        .format(DateTimeFormatter.ofPattern("M月d日")) + "更新" + str(next, "title"),
                "episode_tab_str", "剧集", "periphery_count", array(drama, "periphery").size(), "periphery_tab_str", "周边",
                "category", category, "staff_icon", icons,
                "interact_info", obj("like_count", likes, "like_count_str", likes + "赞", "comment_count", comments,
                        "comment_count_str", String.valueOf(comments), "share_count", count(drama, "shares"),
                        "share_count_str", String.valueOf(count(drama, "shares")), "play_count", plays,
                        "play_count_str", String.valueOf(plays)),
                "subscribe_info", subscribeInfo(drama, viewer),
                "share_info", shareInfo(server, str(drama, "title"), str(drama, "description"), str(drama, "cover"),
                        "bddrama://drama/detail?drama_id=" + id));
    }

    /** An episode as DramaEpisode reads it (episode_info, the items of episode lists), with the caller's progress. */
    static JsonObject episodeInfo(ApiServer server, JsonObject drama, JsonObject episode, JsonObject viewer) {
        String id = str(episode, "id");
        int order = episode.get("order").getAsInt();
        JsonObject info = obj("drama_id", str(drama, "id"), "episode_id", id, "type", 1, "video_type", 0,
                "title", str(episode, "title"), "episode_order", order - 1, "episode_order_str", "第" + order + "集",
                "first_node_id", id, "cmd", "bddrama://video/detail?drama_id=" + str(drama, "id") + "&episode_id=" + id,
                "poster_vertical", server.media(str(episode, "cover")), "poster_horizontal", server.media(str(episode, "cover")),
                "interact_info", interactInfo(server, episode), "like_info", likeInfo(episode, "episode", viewer),
                "first_node_info", obj("node_title", str(episode, "title"), "play_info", playInfo(server, episode)));
        for (JsonElement element : array(viewer, "watched")) {
            if (str(element.getAsJsonObject(), "episode").equals(id)) {
                JsonObject progress = obj("play_at", element.getAsJsonObject().get("play_at"));
                List<JsonObject> out = released(drama);
                if (out.indexOf(episode) + 1 < out.size()) {
                    progress.add("next_watch_info", episodeInfo(server, drama, out.get(out.indexOf(episode) + 1), null));
                }
                info.add("play_progress_info", progress);
            }
        }
        return info;
    }

    /** A periphery video as DramaEpisode reads it, order its periphery_order. */
    static JsonObject peripheryInfo(ApiServer server, JsonObject drama, JsonObject video, int order, JsonObject viewer) {
        String id = str(video, "id");
        return obj("drama_id", str(drama, "id"), "video_type", 1, "periphery_id", id, "episode_id", id,
                "periphery_order", order, "title", str(video, "title"), "type_str", "花絮",
                "cmd", "bddrama://video/detail?drama_id=" + str(drama, "id") + "&video_type=1&periphery_id=" + id,
                "poster_vertical", server.media(str(video, "cover")), "poster_horizontal", server.media(str(video, "cover")),
                "interact_info", interactInfo(server, video), "like_info", likeInfo(video, "periphery", viewer),
                "periphery_info", obj("play_info", playInfo(server, video)));
    }

    /** What the player plays (VideoInfo): the server's copy of the video, its duration in seconds. */
    static JsonObject playInfo(ApiServer server, JsonObject video) {
        String cover = server.media(str(video, "cover"));
        return obj("vid", str(video, "id"), "thread_id", str(video, "id"), "poster", cover, "first_frame", cover,
                "duration", video.get("duration").getAsInt(), "aspect_ratio", VIDEO_RATIO,
                "clarity_info", obj("key", "sd", "title", "标清", "rank", 0, "play_url", server.media(str(video, "video"))));
    }

    /** interact_info of an episode, video or dynamic: its likes, comments and shares. */
    static JsonObject interactInfo(ApiServer server, JsonObject item) {
        int likes = array(item, "likes").size();
        int comments = comments(server, str(item, "id"));
        return obj("like_count", likes, "like_count_str", String.valueOf(likes), "comment_count", comments,
                "comment_count_str", String.valueOf(comments), "share_count", count(item, "shares"),
                "share_count_str", String.valueOf(count(item, "shares")));
    }

    /** like_info: whether the caller likes the item. */
    static JsonObject likeInfo(JsonObject item, String type, JsonObject viewer) {
        return obj("id", str(item, "id"), "type", type, "is_like", viewer != null && has(item, "likes", str(viewer, "id")) ? 1 : 0);
    }

    static JsonObject subscribeInfo(JsonObject drama, JsonObject viewer) {
        return obj("id", str(drama, "id"), "type", "drama", "is_show", 1,
                "is_subscribe", viewer != null && has(viewer, "subscribes", str(drama, "id")) ? 1 : 0);
    }

    static JsonObject shareInfo(ApiServer server, String title, String text, String cover, String link) {
        return obj("title", title, "text", text, "url", link, "poster", server.media(cover));
    }

    /** A user as UserInfo reads it (author_info, user_info), with the caller's follow state. */
    static JsonObject userInfo(ApiServer server, JsonObject user, JsonObject viewer) {
        if (user == null) {
            return new JsonObject();
        }
        String uk = str(user, "id");
        return obj("uk", uk, "name", str(user, "name"), "avatar", server.media(str(user, "avatar")),
                "describe", str(user, "description"), "cmd", "bddrama://author/my?uk=" + uk,
                "follow_info", followInfo(user, viewer),
                "user_ext", obj("fans", fans(server, uk), "follow", array(user, "follows").size(), "subscribe", array(user, "subscribes").size()));
    }

    /** How many users follow the user of this id. */
    static int fans(ApiServer server, String uk) {
        int fans = 0;
        for (JsonElement element : server.users()) {
            fans += has(element.getAsJsonObject(), "follows", uk) ? 1 : 0;
        }
        return fans;
    }

    /** follow_info: is_fans when the caller follows the user, is_follow when the user follows the caller too. */
    static JsonObject followInfo(JsonObject user, JsonObject viewer) {
        String uk = str(user, "id");
        String self = str(viewer, "id");
        return obj("id", uk, "type", "user", "is_show", uk.equals(self) ? 0 : 1,
                "is_fans", has(viewer, "follows", uk) ? 1 : 0, "is_follow", has(user, "follows", self) ? 1 : 0);
    }

    /** staff_info: the drama's author, who can be followed, then its staff. */
    static JsonObject staffInfo(ApiServer server, JsonObject drama, JsonObject viewer) {
        JsonObject author = server.find("users", str(drama, "author"));
        JsonArray list = new JsonArray();
        if (author != null) {
            list.add(obj("id", str(author, "id"), "type", "user", "name", str(author, "name"), "describe", "出品",
                    "user_info", userInfo(server, author, viewer)));
        }
        JsonArray staff = array(drama, "staff");
        for (int i = 0; i < staff.size(); i++) {
            JsonObject member = staff.get(i).getAsJsonObject();
            list.add(obj("id", str(drama, "id") + "s" + i, "type", "staff", "name", str(member, "name"),
                    "describe", str(member, "role"),
                    "user_info", obj("name", str(member, "name"), "avatar", server.media("avatar.png"))));
        }
        return obj("list", list);
    }

    /** A dynamic as DynamicEntity reads it: tpl_name, user_info (its author) and dynamic_info. */
    static JsonObject dynamicItem(ApiServer server, JsonObject author, JsonObject dynamic, JsonObject viewer) {
        String id = str(dynamic, "id");
        JsonArray images = new JsonArray();
        for (JsonElement element : array(dynamic, "images")) {
            int[] size = imageSize(element.getAsString());
            images.add(obj("pic_url", server.media(element.getAsString()), "pic_url_thumb", server.media(element.getAsString()),
                    "wide", size[0], "height", size[1]));
        }
        JsonArray targets = new JsonArray();
        JsonObject drama = server.find("dramas", str(dynamic, "drama"));
        if (drama != null) {
            targets.add(obj("key", Pattern.quote("《" + str(drama, "title") + "》"),
                    "cmd", "bddrama://drama/detail?drama_id=" + str(drama, "id")));
        }
        long time = dynamic.get("time").getAsLong();
        return obj("tpl_name", images.size() > 0 ? "dynamic_text_image" : "dynamic_text",
                "user_info", userInfo(server, author, viewer),
                "dynamic_info", obj("id", id, "thread_id", id, "cmd", "bddrama://textImage/detail?dt_id=" + id,
                        "content", str(dynamic, "text"), "publish_time", time, "publish_time_str", CommentApi.timeText(time),
                        "interact_info", interactInfo(server, dynamic), "like_info", likeInfo(dynamic, "dynamic", viewer),
                        "share_info", shareInfo(server, str(author, "name"), str(dynamic, "text"), str(author, "avatar"),
                                "bddrama://textImage/detail?dt_id=" + id),
                        "image_list", images, "target_list", targets));
    }

    /** The drama and the episode of this id; else the not-found error. */
    static JsonObject[] episode(ApiServer server, String id) {
        return found(inDramas(server, "episodes", id));
    }

    /** The drama and the periphery video of this id. */
    static JsonObject[] periphery(ApiServer server, String id) {
        return found(inDramas(server, "periphery", id));
    }

    /** The user and the mini video of this id. */
    static JsonObject[] video(ApiServer server, String id) {
        return found(inUsers(server, "minivideos", id));
    }

    /** The user and the dynamic of this id. */
    static JsonObject[] dynamic(ApiServer server, String id) {
        return found(inUsers(server, "dynamics", id));
    }

    private static JsonObject[] found(JsonObject[] found) {
        if (found == null) {
            throw new ApiServer.ApiError(404, "内容不存在");
        }
        return found;
    }

    /** The drama and the item of this id in its list (episodes, periphery), or null. */
    static JsonObject[] inDramas(ApiServer server, String list, String id) {
        for (JsonElement element : server.data.getAsJsonArray("dramas")) {
            JsonObject item = ApiServer.find(array(element.getAsJsonObject(), list), id);
            if (item != null) {
                return new JsonObject[] {element.getAsJsonObject(), item};
            }
        }
        return null;
    }

    /** The user and the item of this id in its list (dynamics, minivideos), or null. */
    static JsonObject[] inUsers(ApiServer server, String list, String id) {
        for (JsonElement element : server.users()) {
            JsonObject item = ApiServer.find(array(element.getAsJsonObject(), list), id);
            if (item != null) {
                return new JsonObject[] {element.getAsJsonObject(), item};
            }
        }
        return null;
    }

    /** The comments and replies on a thread (an episode, video or dynamic id). */
    static int comments(ApiServer server, String target) {
        int count = 0;
        for (JsonElement element : server.data.getAsJsonArray("comments")) {
            count += str(element.getAsJsonObject(), "target").equals(target) ? 1 : 0;
        }
        return count;
    }

    /** Width and height of a PNG under media/, from its header. */
    private static int[] imageSize(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream("media/" + name)) {
            ByteBuffer head = ByteBuffer.wrap(in == null ? new byte[24] : in.readNBytes(24));
            return new int[] {head.getInt(16), head.getInt(20)};
        } catch (IOException e) {
            return new int[] {0, 0};
        }
    }

    private static int indexOf(JsonArray list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (!id.isEmpty() && str(list.get(i).getAsJsonObject(), "id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The array field of an object, empty when the object or the field is missing. */
    static JsonArray array(JsonObject object, String name) {
        return object != null && object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    /** Adds the item to the array field of the object, made when missing. */
    static void append(JsonObject object, String name, JsonElement item) {
        if (!object.has(name)) {
            object.add(name, new JsonArray());
        }
        object.getAsJsonArray(name).add(item);
    }

    static boolean has(JsonObject object, String list, String id) {
        return array(object, list).contains(new JsonPrimitive(id));
    }

    static int count(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsInt() : 0;
    }

    /** A string field, "" when the object or the field is missing. */
    static String str(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : "";
    }

    /** An object of the given names and values (strings, numbers, booleans or JSON). */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            String name = (String) namesAndValues[i];
            if (value instanceof JsonElement) {
                object.add(name, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(name, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(name, (Boolean) value);
            } else {
                object.addProperty(name, (String) value);
            }
        }
        return object;
    }
}
