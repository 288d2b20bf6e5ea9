/*
 * Mutable data holder for one dynamic's detail entry, built on ViewType with the fixed view type 1
 * passed from the no-arg constructor. Its fields pair the dynamic's own text and cover with nested
 * video, author, count, like and share objects, and are set and read through plain accessors. The
 * one derived value is the vid: getVid prefers the field set by setVid and falls back to the
 * nested VideoInfo's vid when that field is empty.
 */
package com.baidu.drama.app.dynamics.entity;

import android.text.TextUtils;

import com.baidu.drama.app.detail.entity.EngagementCounts;
import com.baidu.drama.app.detail.entity.LikeInfo;
import com.baidu.drama.app.detail.entity.ShareInfo;
import com.baidu.drama.app.detail.entity.UserInfo;
import com.baidu.drama.app.detail.entity.VideoInfo;
import com.baidu.minivideo.widget.pager.ViewType;

public final class DynamicDetailEntity extends ViewType {
    private String vid;
    private String content;
    private String title;
    private String cover;
    private int subtype;
    private VideoInfo video;
    private UserInfo authorInfo;
    private EngagementCounts origin;
    private LikeInfo stat;
    private ShareInfo extra;
    /**
     * Starts true, so a freshly built entity counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public DynamicDetailEntity() {
        // Passes 1 as the ViewType value for every instance; no other constructor exists, so all
        // detail entities share this type.
        super(1);
    }

    public final void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * When vid is null or "" the nested video's vid is returned instead, and null when no video is
     * set; e.g. vid "" with a video whose vid is "v9" gives "v9", while vid "v1" gives "v1"
     * whatever the video holds.
     */
    public final String getVid() {
        if (TextUtils.isEmpty(vid)) {
            return video != null ? video.getVid() : null;
        }
        return vid;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getCover() {
        return cover;
    }

    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final void setSubtype(int type) {
        subtype = type;
    }

    public final int getSubtype() {
        return subtype;
    }

    public final VideoInfo getVideo() {
        return video;
    }

    public final void setVideo(VideoInfo video) {
        this.video = video;
    }

    public final UserInfo getAuthorInfo() {
        return authorInfo;
    }

    public final void setAuthorInfo(UserInfo authorInfo) {
        this.authorInfo = authorInfo;
    }

    public final EngagementCounts getOrigin() {
        return origin;
    }

    public final void setOrigin(EngagementCounts origin) {
        this.origin = origin;
    }

    public final LikeInfo getStat() {
        return stat;
    }

    public final void setStat(LikeInfo stat) {
        this.stat = stat;
    }

    public final ShareInfo getExtra() {
        return extra;
    }

    public final void setExtra(ShareInfo extra) {
        this.extra = extra;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
