/*
 * Maps the integer video type codes from JSON to enum constants, treating unknown codes as
 * EPISODE.
 */
package com.baidu.drama.app.detail.entity

enum class VideoType(val value: Int) {
    EPISODE(0),
    PERIPHERY(1);

    companion object {
        @JvmStatic
        fun valueOf(value: Int) = when (value) {
            0 -> EPISODE
            1 -> PERIPHERY
            else -> EPISODE
        }
    }
}
