/*
 * Holds a start, an end and a count, all fixed at construction and read back through getters.
 */
package com.baidu.drama.app.detail.loader;

public final class EpisodeRange {

    public EpisodeRange(int start, int end, int count) {
        this.start = start;
        this.end = end;
        this.count = count;
    }

    private int start;
    private int end;
    private int count;

    public final int getStart() {
        return this.start;
    }

    public final int getEnd() {
        return this.end;
    }

    public final int getCount() {
        return this.count;
    }
}
