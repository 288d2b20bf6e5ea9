/*
 * Parses the drama detail response into author, drama, watch position, staff, novel, extra-text
 * and episode data, then hands it on as one DetailFeedEntity through DetailInfoProvider. parse
 * must run before getDetailData, because that entity is built once from the fields set at that
 * moment. Parsing stops early at several missing sections, leaving later fields at their earlier
 * or default values.
 */
package com.baidu.drama.app.dramadetail.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.UserInfo;
import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.dramadetail.request.DetailInfoProvider;

/**
 * DramaDetailData entity
 */
public final class DramaDetailData implements DetailInfoProvider {

    private DetailFeedEntity detailData;

    public final String getTplName() {
        return tplName;
    }

    private String tplName;

    public final int getHasMore() {
        return hasMore;
    }

    public final void setHasMore(final int hasMore) {
        this.hasMore = hasMore;
    }

    private int hasMore;

    public final StaffList getStaffInfo() {
        return staffInfo;
    }

    private StaffList staffInfo;

    public final DramaDetail getDramaInfo() {
        return dramaInfo;
    }

    private DramaDetail dramaInfo;

    public final DramaEpisode getWatchInfo() {
        return watchInfo;
    }

    public final void setWatchInfo(final DramaEpisode watchInfo) {
        this.watchInfo = watchInfo;
    }

    private DramaEpisode watchInfo;

    public final ExtInfo getExtInfo() {
        return extInfo;
    }

    private ExtInfo extInfo;

    public final List<DramaEpisode> getEpisodes() {
        return episodes;
    }

    /**
     * Reused across parses: parse clears and refills this same list, and only does so when a
     * "list" array is present.
     */
    private List<DramaEpisode> episodes = new ArrayList<>();
    private UserInfo authorInfo;

    public final NovelInfo getNovelInfo() {
        return novelInfo;
    }

    private NovelInfo novelInfo;

    /**
     * Each early return leaves the later steps undone. Without "episode_list_info", novel info,
     * episodes and ext info are all skipped, so on a fresh object getNovelInfo() and getExtInfo()
     * stay null. Any exception is printed and swallowed, and this object is returned either way.
     */
    public final DramaDetailData parse(final JSONObject data) {
        if (data == null) {
            return this;
        }

        try {
            authorInfo = UserInfo.Companion.parse(data.optJSONObject("author_info"));
            dramaInfo = DramaDetail.Companion.parse(data.optJSONObject("drama_info"));
            watchInfo = DramaEpisode.Companion.parse(data.optJSONObject("watch_info"));
            tplName = data.optString("tpl_name");
            // An empty or missing "tpl_name" falls back to the drama info's template name, or to
            // null when drama info is null.
            if (TextUtils.isEmpty(tplName)) {
                tplName = dramaInfo != null
                    ? dramaInfo.getTplName()
                    : null;
            }

            staffInfo = StaffList.PARSER.parse(data.optJSONObject("staff_info"));

            if (!data.has("episode_list_info")) {
                return this;
            }

            // Created whenever the episode section key exists, even without "novel_info". In that
            // case its fields stay null and isEmpty() is true.
            novelInfo = new NovelInfo();
            if (novelInfo != null) {
                novelInfo.parse(data.optJSONObject("novel_info"));
            }

            JSONObject jEpisodeList = data.optJSONObject("episode_list_info");
            if (jEpisodeList == null) {
                return this;
            }
            hasMore = jEpisodeList.optInt("has_more", 0);
            JSONArray jArray = jEpisodeList.optJSONArray("list");
            if (jArray == null) {
                return this;
            }
            int length = jArray.length();
            episodes.clear();

            for (int i = 0; i < length; i++) {
                // getJSONObject throws for a non-object element, and the catch then ends parsing.
                // Episodes added so far are kept, but ext info is left unparsed.
                JSONObject episodeObject = jArray.getJSONObject(i);
                DramaEpisode baseModel = DramaEpisode.Companion.parse(episodeObject);
                if (baseModel != null) {
                    episodes.add(baseModel);
                }
            }
            // Runs only after the loop completes. Without "ext_info", the new ExtInfo keeps its
            // empty-string defaults.
            extInfo = new ExtInfo().parse(data.optJSONObject("ext_info"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Ext info
     */
    public static final class ExtInfo {
        public final String getDefaultText() {
            return defaultText;
        }

        private String defaultText = "";

        public final String getContinueText() {
            return continueText;
        }

        private String continueText = "";

        public final String getRemarkCmd() {
            return remarkCmd;
        }

        private String remarkCmd = "";

        /**
         * Both texts come from the nested "bottom_text" object and reset to "" when it is missing,
         * while the command is read from the top level. A null argument leaves all three fields
         * unchanged.
         */
        public final ExtInfo parse(final JSONObject data) {
            if (data == null) {
                return this;
            }

            JSONObject ext = data.optJSONObject("bottom_text");
            defaultText = ext != null ? ext.optString("default") : "";
            defaultText = defaultText != null ? defaultText : "";
            continueText = ext != null ? ext.optString("continue") : "";
            continueText = continueText != null ? continueText : "";
            remarkCmd = data.optString("remark_cmd");
            remarkCmd = remarkCmd != null ? remarkCmd : "";
            return this;
        }
    }

    @Override
    public DetailFeedEntity getDetailData() {
        // Only the first call copies the fields, so objects replaced by a later parse are not seen
        // by the cached entity.
        if (detailData == null) {
            detailData = new DetailFeedEntity();
            detailData.setEpisodes(episodes);
            detailData.setDramaInfo(dramaInfo);
            detailData.setAuthorInfo(authorInfo);
            detailData.setEpisode(watchInfo);
        }
        return detailData;
    }

    /**
     * NovelInfo
     */
    public static final class NovelInfo {

        public final String getIcon() {
            return icon;
        }

        private String icon;

        public final String getText() {
            return text;
        }

        private String text;

        public final String getCmd() {
            return cmd;
        }

        private String cmd;

        public final String getBtnText() {
            return btnText;
        }

        private String btnText;

        public final String getBookId() {
            return bookId;
        }

        private String bookId;

        public final boolean isEmpty() {
            return TextUtils.isEmpty(bookId) || TextUtils.isEmpty(cmd);
        }

        /**
         * The command is read from "btn_cmd", and missing keys become "". A null argument leaves
         * the fields unchanged (null on a new object), so isEmpty() is true.
         */
        public final NovelInfo parse(final JSONObject data) {
            if (data == null) {
                return this;
            }

            bookId = data.optString("book_id", "");
            icon = data.optString("icon");
            icon = icon != null ? icon : "";
            text = data.optString("text");
            text = text != null ? text : "";
            cmd = data.optString("btn_cmd");
            cmd = cmd != null ? cmd : "";
            btnText = data.optString("btn_text");
            btnText = btnText != null ? btnText : "";
            return this;
        }
    }
}
