// Stand-in for the search-box block monitor (com.baidu.searchbox.monitor, not served): one main
// thread block, with its stack and its times in milliseconds. The monitor makes these; no block is
// reported here.
package com.baidu.searchbox.monitor;

public class BlockInfo {
    private String stackTrace;
    private long startTime;
    private long endTime;
    private long threadTimeCost;

    public String getStackTrace() {
        return stackTrace;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Wall time of the block. */
    public long getTimeCost() {
        return endTime - startTime;
    }

    /** Time the blocked thread itself ran. */
    public long getThreadTimeCost() {
        return threadTimeCost;
    }

    @Override
    public String toString() {
        return "BlockInfo{timeCost=" + getTimeCost() + ", threadTimeCost=" + threadTimeCost
                + ", startTime=" + startTime + ", endTime=" + endTime + ", stackTrace=" + stackTrace + "}";
    }
}
