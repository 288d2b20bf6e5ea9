/*
 * A pairing of a timestamp with the update groups it covers; the list is stored and returned as
 * given, not copied.
 */
package com.baidu.drama.app.dramaupdate.model;

import java.util.List;

public final class UpdateBatch {

    private long timestamp;
    private List<UpdateGroup> items;

    public UpdateBatch(long timestamp, List<UpdateGroup> items) {
        this.timestamp = timestamp;
        this.items = items;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final List<UpdateGroup> getItems() {
        return items;
    }
}
