package com.baidu.barrage.model;

/**
 * The [start, end) range of one piece of a barrage's styled text.
 */
public class BarrageSpanIndex {

    public String content;
    public int start;
    public int end;
    public boolean enabled;

    public BarrageSpanIndex(String content, int start, int end) {
        this.content = content;
        this.start = start;
        this.end = end;
    }
}
