/*
 * Maps where a drama was shown or clicked to the integer stored in a record's showLocation or
 * clickLocation.
 */
package com.baidu.drama.app.popular.feedcache

enum class GrLocalType(val value: Int) {
    OTHER_LOC(0),
    FEED_LOC(1),
    DETAIL_LOC(2),
    END_RECOMMEND_LOC(3);

    companion object {
        @JvmStatic
        fun valueOf(value: Int): GrLocalType {
            return when(value) {
                FEED_LOC.value -> FEED_LOC
                DETAIL_LOC.value -> DETAIL_LOC
                END_RECOMMEND_LOC.value -> END_RECOMMEND_LOC
                else -> OTHER_LOC
            }
        }
    }
}
