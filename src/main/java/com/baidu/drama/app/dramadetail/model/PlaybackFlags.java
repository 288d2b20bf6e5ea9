/*
 * Mutable pair of flags recording whether an earlier and a later item exist. Both start false and
 * change only through the setters.
 */
package com.baidu.drama.app.dramadetail.model;

/**
 * Playback flags
 */
public class PlaybackFlags {

    public boolean getHasPre() {
        return hasPre;
    }

    public void setHasPre(boolean hasPre) {
        this.hasPre = hasPre;
    }

    private boolean hasPre = false;

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private boolean hasMore = false;
}
