// Stand-in for the search-box block monitor (com.baidu.searchbox.monitor, not served): one main
// thread block, with its stack and its times in milliseconds.
package com.baidu.searchbox.monitor;

public class BlockInfo {
    private final String stackTrace;
    private final long startTime;
    private final long endTime;
    private final long threadTimeCost;

    public BlockInfo(String stackTrace, long startTime, long endTime, long threadTimeCost) {
        this.stackTrace = stackTrace;
        this.startTime = startTime;
        this.endTime = endTime;
        this.threadTimeCost = threadTimeCost;
    }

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
