/*
 * Holds the data for one detail-page pager entry, tagged with the view type passed to the ViewType
 * superclass. The drama id is fixed at construction, while status, the extra text, playback info,
 * episode info and the episode list are filled in later through setters, so any of those may still
 * be null when read. Two nested holders group the display text fields and the playback fields.
 */
package com.baidu.drama.app.detail.entity;

import com.baidu.drama.app.dramadetail.model.BookInfo;
import com.baidu.minivideo.widget.pager.ViewType;

import java.util.List;

public final class DetailPageItem extends ViewType {

    private String dramaId;

    private DramaDetail status;

    private ExtraInfo extra;

    private PlayInfo playInfo;

    private BookInfo episodeInfo;

    private List<DetailResponse> episodes;

    /**
     * Only the id, status and view type are set here; extra, playInfo, episodeInfo and episodes
     * start as null until their setters run.
     */
    public DetailPageItem(String dramaId, DramaDetail status, int viewType) {
        super(viewType);
        this.dramaId = dramaId;
        this.status = status;
    }

    public final String getDramaId() {
        return dramaId;
    }

    public final DramaDetail getStatus() {
        return status;
    }

    public final void setStatus(DramaDetail status) {
        this.status = status;
    }

    public final ExtraInfo getExtra() {
        return extra;
    }

    public final void setExtra(ExtraInfo extra) {
        this.extra = extra;
    }

    public final PlayInfo getPlayInfo() {
        return playInfo;
    }

    public final void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    public final BookInfo getEpisodeInfo() {
        return episodeInfo;
    }

    public final void setEpisodeInfo(BookInfo episodeInfo) {
        this.episodeInfo = episodeInfo;
    }

    public final List<DetailResponse> getEpisodes() {
        return episodes;
    }

    public final void setEpisodes(List<DetailResponse> episodes) {
        this.episodes = episodes;
    }

    /**
     * Title, subtitle and description default to the empty string rather than null, so readers
     * need no null check until a setter passes null.
     */
    public static final class ExtraInfo {

        private String title = "";

        private String subtitle = "";

        private String desc = "";

        public final String getTitle() {
            return title;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final String getSubtitle() {
            return subtitle;
        }

        public final void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public final String getDesc() {
            return desc;
        }

        public final void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Playback details for a drama: position and duration default to 0 and cmd to the empty
     * string, while dramaId and source stay null until set. Its dramaId is a separate field from
     * the outer item's and is not synced with it here.
     */
    public static final class PlayInfo {

        private String dramaId;

        private int position;

        private int duration;

        private Remark source;

        private String cmd = "";

        public final String getDramaId() {
            return dramaId;
        }

        public final void setDramaId(String dramaId) {
            this.dramaId = dramaId;
        }

        public final int getPosition() {
            return position;
        }

        public final void setPosition(int position) {
            this.position = position;
        }

        public final int getDuration() {
            return duration;
        }

        public final void setDuration(int duration) {
            this.duration = duration;
        }

        public final Remark getSource() {
            return source;
        }

        public final void setSource(Remark source) {
            this.source = source;
        }

        public final String getCmd() {
            return cmd;
        }

        public final void setCmd(String cmd) {
            this.cmd = cmd;
        }
    }
}
