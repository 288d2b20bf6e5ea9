// Part of the API server replacement (see ApiServer): feeds, drama updates (timeline) and search.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static apiserver.MediaApi.released;

/**
 * The feeds list the catalogue's dramas, most subscribed first; an episode plays from its update
 * day on (update <= 0). The drama updates come from the episodes' update days and the dramas'
 * update_time (HH:mm). Searches that find something count their words in data.search_counts,
 * which with hot_words ranks the search plaza.
 */
final class FeedApi {

    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private FeedApi() {
    }

    static void register(ApiServer server) {
        server.on("recommend/mainFeed", request -> mainFeed(server, request));
        server.on("recommend/hotFeedv2", request -> hotFeed(server, request));
        server.on("recommend/ending", request -> ending(server, request));
        server.on("timeline/today", request -> today(server, request));
        server.on("timeline/lastweek", request -> week(server, request, -7, -1));
        server.on("timeline/nextweek", request -> week(server, request, 1, 7));
        server.on("search/query", request -> search(server, request));
        server.on("search/plaza", request -> {
            JsonObject data = new JsonObject();
            data.add("search_discovery", discovery(server, request));
            return ApiServer.ok(data);
        });
    }

    /**
     * Full-screen episodes, one a drama, each at its first episode; with drama_id that drama first,
     * at episode_id or else where the caller stopped, and aim_info where to start.
     */
    private static JsonObject mainFeed(ApiServer server, ApiServer.Request request) {
        List<JsonObject> dramas = dramas(server);
        JsonObject data = new JsonObject();
        JsonObject aim = request.param("drama_id").isEmpty() ? null : server.get("dramas", request.param("drama_id"));
        JsonObject aimEpisode = aim == null ? null : find(released(aim), request.param("episode_id"));
        double playAt = 0;
        for (JsonElement element : MediaApi.array(request.user, "watched")) {
            JsonObject watched = element.getAsJsonObject();
            if (aim != null && MediaApi.str(watched, "drama").equals(aim.get("id").getAsString())
                    && (aimEpisode == null || MediaApi.str(watched, "episode").equals(aimEpisode.get("id").getAsString()))) {
                aimEpisode = find(released(aim), MediaApi.str(watched, "episode"));
                playAt = watched.get("play_at").getAsDouble();
                break;
            }
        }
        if (aim != null) {
            dramas.remove(aim);
            dramas.add(0, aim);
        }
        JsonArray list = new JsonArray();
        for (JsonObject drama : dramas) {
            List<JsonObject> episodes = released(drama);
            JsonObject episode = drama == aim && aimEpisode != null ? aimEpisode : episodes.isEmpty() ? null : episodes.get(0);
            if (episode != null) {
                JsonObject item = card(server, request, drama);
                item.add("episode_info", episode(server, request, drama, episode));
                list.add(item);
                if (drama == aim) {
                    JsonObject info = new JsonObject();
                    info.addProperty("drama_id", aim.get("id").getAsString());
                    info.addProperty("episode_id", episode.get("id").getAsString());
                    info.addProperty("play_at", playAt);
                    data.add("aim_info", info);
                }
            }
        }
        data.addProperty("has_more", 0);
        data.add("list", list);
        return ApiServer.ok(data);
    }

    /**
     * The hot page: without tab, its tabs and the default tab's first page; with tab, that tab's
     * page pn of rn dramas ("hot": most subscribed first, "latest": latest updated first).
     */
    private static JsonObject hotFeed(ApiServer server, ApiServer.Request request) {
        JsonObject data = new JsonObject();
        String tab = request.param("tab");
        if (tab.isEmpty()) {
            tab = "hot";
            JsonArray tabs = new JsonArray();
            tabs.add(tab("hot", "热门"));
            tabs.add(tab("latest", "最新"));
            JsonObject tabInfo = new JsonObject();
            tabInfo.addProperty("default_tab", tab);
            tabInfo.add("list", tabs);
            data.add("tab_info", tabInfo);
        }
        List<JsonObject> dramas = dramas(server);
        if (tab.equals("latest")) {
            dramas.sort(Comparator.comparingInt(FeedApi::lastUpdate).reversed());
        }
        String template = tab.equals("latest") ? "hotfeed_drama_vertical" : "hotfeed_drama_one_columns";
        JsonArray list = new JsonArray();
        int size = Math.max(1, request.intParam("rn", 20));
        int from = Math.max(0, request.intParam("pn", 1) - 1) * size;
        for (JsonObject drama : dramas.subList(Math.min(from, dramas.size()), Math.min(from + size, dramas.size()))) {
            JsonObject item = card(server, request, drama);
            JsonObject episodes = new JsonObject();
            episodes.add("list", episodes(server, request, drama));
            item.add("episode_list_info", episodes);
            JsonArray dramaList = new JsonArray();
            dramaList.add(item);
            JsonObject module = new JsonObject();
            module.addProperty("tpl_name", template);
            module.add("drama_list", dramaList);
            list.add(module);
        }
        JsonObject module = new JsonObject();
        module.addProperty("has_more", from + size < dramas.size() ? 1 : 0);
        module.add("list", list);
        data.add("module_info", module);
        return ApiServer.ok(data);
    }

    /** After a drama's last episode: its state and the other dramas. */
    private static JsonObject ending(ApiServer server, ApiServer.Request request) {
        JsonObject drama = server.get("dramas", request.param("drama_id"));
        int released = released(drama).size();
        JsonObject text = new JsonObject();
        text.addProperty("ending_str", released < drama.getAsJsonArray("episodes").size()
                ? "已更新至第" + released + "集" : "全剧终");
        text.addProperty("recommend_str", "看完这部，再看看这些");
        JsonArray recommend = new JsonArray();
        for (JsonObject other : dramas(server)) {
            if (other != drama && !released(other).isEmpty()) {
                JsonObject item = card(server, request, other);
                JsonObject episodes = new JsonObject();
                episodes.add("list", episodes(server, request, other));
                item.add("episode_list_info", episodes);
                recommend.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("text_info", text);
        data.add("drama_info", drama(server, request, drama));
        data.add("recommend_list", recommend);
        return ApiServer.ok(data);
    }

    /** Today's updates, grouped by the dramas' update times. */
    private static JsonObject today(ApiServer server, ApiServer.Request request) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonObject drama : dramas(server)) {
            JsonObject episode = onDay(drama, 0);
            if (episode != null) {
                String time = drama.get("update_time").getAsString();
                boolean passed = seconds(server.today, time) <= now;
                JsonObject item = card(server, request, drama);
                item.addProperty("is_update", passed ? 1 : 0);
                item.addProperty("update_str", (passed ? "已更新第" : "待更新第") + episode.get("order").getAsInt() + "集");
                item.add("watch_info", episode(server, request, drama, episode));
                item.add("episode_list", episodes(server, request, drama));
                groups.computeIfAbsent(time, key -> new JsonArray()).add(item);
            }
        }
        JsonArray timeline = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject moment = new JsonObject();
            moment.addProperty("time_str", group.getKey());
            moment.addProperty("time", seconds(server.today, group.getKey()));
            moment.add("update_list", group.getValue());
            timeline.add(moment);
        }
        JsonArray tabs = new JsonArray();
        tabs.add(tab("lastweek", "上周"));
        tabs.add(tab("today", "今天"));
        tabs.add(tab("nextweek", "下周"));
        JsonObject tabInfo = new JsonObject();
        tabInfo.addProperty("default_tab_id", "today");
        tabInfo.add("tab_list", tabs);
        JsonObject data = new JsonObject();
        data.addProperty("time_now", now);
        data.addProperty("auto_refresh_time", 300);
        data.add("update_timeline_tab", tabInfo);
        data.add("timeline", timeline);
        return ApiServer.ok(data);
    }

    /**
     * The updates of the days from..to (days from today), page pn of 20 rows: last week's dramas by
     * their newest update, next week's day by day under a title row, a first episode as a premiere.
     */
    private static JsonObject week(ApiServer server, ApiServer.Request request, int from, int to) {
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> listed = new ArrayList<>();
        for (int i = 0; i <= to - from; i++) {
            boolean past = from < 0;
            int day = past ? to - i : from + i;
            LocalDate date = server.today.plusDays(day);
            boolean titled = false;
            for (JsonObject drama : dramas(server)) {
                JsonObject episode = onDay(drama, day);
                if (episode == null || past && listed.contains(drama)) {
                    continue;
                }
                listed.add(drama);
                String when = WEEKDAYS[date.getDayOfWeek().getValue() - 1] + " " + drama.get("update_time").getAsString();
                JsonObject item = card(server, request, drama);
                int order = episode.get("order").getAsInt();
                if (past) {
                    item.addProperty("tpl_name", "timeline_lastweek_drama_normal");
                    item.addProperty("update_text", when + " 更新至第" + order + "集");
                    item.add("watch_info", episode(server, request, drama, episode));
                } else {
                    if (!titled) {
                        JsonObject title = new JsonObject();
                        title.addProperty("tpl_name", "timeline_nextweek_title");
                        title.addProperty("id", date.toString());
                        title.addProperty("title", WEEKDAYS[date.getDayOfWeek().getValue() - 1] + " "
                                + date.getMonthValue() + "月" + date.getDayOfMonth() + "日");
                        rows.add(title);
                        titled = true;
                    }
                    item.addProperty("tpl_name", order == 1 ? "timeline_nextweek_drama_new" : "timeline_nextweek_drama_normal");
                    item.addProperty("update_text", (order == 1 ? "首播 " : "第" + order + "集 ") + when + " 更新");
                    item.getAsJsonObject("drama_info").addProperty("update_time_text", when + " 更新第" + order + "集");
                }
                item.add("episode_list", episodes(server, request, drama));
                rows.add(item);
            }
        }
        int size = 20;
        int start = Math.max(0, request.intParam("pn", 1) - 1) * size;
        JsonArray list = new JsonArray();
        rows.subList(Math.min(start, rows.size()), Math.min(start + size, rows.size())).forEach(list::add);
        JsonObject data = new JsonObject();
        data.addProperty("has_more", start + size < rows.size() ? 1 : 0);
        data.add("list", list);
        return ApiServer.ok(data);
    }

    /** Dramas whose title or author's name holds every word of the query, page pn of 10. */
    private static JsonObject search(ApiServer server, ApiServer.Request request) {
        String query = request.param("query").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject drama : dramas(server)) {
            if (!query.isEmpty() && matches(server, drama, query)) {
                found.add(drama);
            }
        }
        int page = Math.max(1, request.intParam("pn", 1));
        if (!found.isEmpty() && page == 1) {
            JsonObject counts = server.data.getAsJsonObject("search_counts");
            counts.addProperty(query, counts.has(query) ? counts.get(query).getAsInt() + 1 : 1);
        }
        int size = 10;
        int from = (page - 1) * size;
        JsonArray list = new JsonArray();
        for (JsonObject drama : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            JsonObject item = card(server, request, drama);
            item.addProperty("tpl_name", "search_drama_vertical");
            item.add("episode_list", episodes(server, request, drama));
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("has_more", from + size < found.size() ? 1 : 0);
        result.add("list", list);
        JsonObject data = new JsonObject();
        data.add("search_result", result);
        if (found.isEmpty()) {
            data.add("search_discovery", discovery(server, request));
        }
        return ApiServer.ok(data);
    }

    /** The dramas the hot words find, hottest first (searched most, then hot_words' order), in threes. */
    private static JsonObject discovery(ApiServer server, ApiServer.Request request) {
        JsonObject counts = server.data.getAsJsonObject("search_counts");
        List<String> words = new ArrayList<>();
        server.data.getAsJsonArray("hot_words").forEach(word -> words.add(word.getAsString()));
        counts.keySet().stream().filter(word -> !words.contains(word)).forEach(words::add);
        words.sort(Comparator.comparingInt((String word) -> counts.has(word) ? counts.get(word).getAsInt() : 0).reversed());
        List<JsonObject> dramas = new ArrayList<>();
        for (String word : words) {
            for (JsonObject drama : dramas(server)) {
                if (!dramas.contains(drama) && matches(server, drama, word)) {
                    dramas.add(drama);
                }
            }
        }
        dramas(server).stream().filter(drama -> !dramas.contains(drama)).forEach(dramas::add);
        JsonArray list = new JsonArray();
        for (JsonObject drama : dramas.subList(0, dramas.size() / 3 * 3)) {
            JsonObject item = card(server, request, drama);
            item.add("episode_list", episodes(server, request, drama));
            list.add(item);
        }
        JsonObject discovery = new JsonObject();
        discovery.addProperty("title", "热门搜索");
        discovery.add("list", list);
        return discovery;
    }

    private static boolean matches(ApiServer server, JsonObject drama, String query) {
        JsonObject author = server.find("users", drama.get("author").getAsString());
        String text = drama.get("title").getAsString() + " " + (author == null ? "" : author.get("name").getAsString());
        for (String word : query.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The catalogue's dramas, most subscribed first. */
    private static List<JsonObject> dramas(ApiServer server) {
        List<JsonObject> dramas = new ArrayList<>();
        server.data.getAsJsonArray("dramas").forEach(drama -> dramas.add(drama.getAsJsonObject()));
        dramas.sort(Comparator.comparingInt((JsonObject drama) -> drama.get("subscribers").getAsInt()).reversed());
        return dramas;
    }

    /** The drama's episode out on the day (days from today), or null. */
    private static JsonObject onDay(JsonObject drama, int day) {
        for (JsonElement episode : drama.getAsJsonArray("episodes")) {
            if (episode.getAsJsonObject().get("update").getAsInt() == day) {
                return episode.getAsJsonObject();
            }
        }
        return null;
    }

    /** The update day of the drama's latest episode out by today. */
    private static int lastUpdate(JsonObject drama) {
        List<JsonObject> episodes = released(drama);
        return episodes.isEmpty() ? Integer.MIN_VALUE : episodes.get(episodes.size() - 1).get("update").getAsInt();
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        return items.stream().filter(item -> item.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    /** The time of day HH:mm on the date, in epoch seconds. */
    private static long seconds(LocalDate date, String time) {
        return date.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static JsonObject tab(String id, String name) {
        JsonObject tab = new JsonObject();
        tab.addProperty("tab_id", id);
        tab.addProperty("tab_name", name);
        return tab;
    }

    /** A drama card of the feeds: its drama_info and author_info. */
    private static JsonObject card(ApiServer server, ApiServer.Request request, JsonObject drama) {
        JsonObject card = new JsonObject();
        card.add("drama_info", drama(server, request, drama));
        card.add("author_info", author(server, request, drama.get("author").getAsString()));
        return card;
    }

    /** The drama's released episodes as the feeds list them. */
    private static JsonArray episodes(ApiServer server, ApiServer.Request request, JsonObject drama) {
        JsonArray list = new JsonArray();
        released(drama).forEach(episode -> list.add(episode(server, request, drama, episode)));
        return list;
    }

    /** A drama as the feeds show it: MediaApi's drama_info for the caller. */
    private static JsonObject drama(ApiServer server, ApiServer.Request request, JsonObject drama) {
        return MediaApi.dramaInfo(server, drama, request.user);
    }

    /** The user of this id as the feeds show an author: MediaApi's user info for the caller. */
    private static JsonObject author(ApiServer server, ApiServer.Request request, String userId) {
        return MediaApi.userInfo(server, server.find("users", userId), request.user);
    }

    /** An episode as the feeds list it: MediaApi's episode_info for the caller. */
    private static JsonObject episode(ApiServer server, ApiServer.Request request, JsonObject drama, JsonObject episode) {
        return MediaApi.episodeInfo(server, drama, episode, request.user);
    }
}
