package com.baidu.drama.app.detail.player;

/**
 * The interface Player callback.
 */
public interface PlayerCallback {
    /**
     * On source ready.
     *
     * @param url      the url
     * @param isCached the is cached
     */
    void onSourceReady(String url, boolean isCached);

    /**
     * On prepared.
     */
    void onPrepared();

    /**
     * Report play start.
     *
     * @param isCache       the is cache
     * @param lastErrorCode the last error code
     * @param cacheKey      the cache key
     */
    void reportPlayStart(boolean isCache, int lastErrorCode, String cacheKey);

    /**
     * Is report supressed boolean.
     *
     * @return the boolean
     */
    boolean isReportSuppressed();

    /**
     * Notify loop.
     */
    void notifyLoop();

    /**
     * Report play duration.
     *
     * @param duration   the duration
     * @param startCount the start count
     */
    void reportPlayDuration(long duration, int startCount);

    /**
     * Report start count.
     *
     * @param count the count
     */
    void reportStartCount(int count);

    /**
     * Report session.
     *
     * @param atStart          whether the position is zero
     * @param position         the position
     * @param startCount       the start count
     * @param url              the url
     * @param playTime         the play time
     * @param isCached         the is cached
     * @param onMobile         the on mobile
     * @param hasSeeked        the has seeked
     * @param autoPlay         the auto play
     * @param circulationModel the circulation model
     */
    void reportSession(boolean atStart, long position, int startCount, String url, long playTime,
                       boolean isCached, boolean onMobile, boolean hasSeeked, boolean autoPlay,
                       boolean circulationModel);

    /**
     * Report error.
     *
     * @param errorCode      the error code
     * @param bufferPercent  the buffer percent
     * @param decodeType     the decode type
     * @param extErrorCode   the ext error code
     * @param isLocal        the is local
     * @param location       the location
     * @param mReportCacheId the m report cache id
     */
    void reportError(int errorCode, int bufferPercent, int decodeType,
                     String extErrorCode, boolean isLocal, long location, String mReportCacheId);
}
