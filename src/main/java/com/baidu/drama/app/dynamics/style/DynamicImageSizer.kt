/*
 * Computes pixel sizes for dynamic images from the screen width and a picture style, and strips
 * trailing newlines from text. computeImageSize works out a width and passes it to scaleForStyle
 * for the matching height, then returns both in a two-slot array.
 */
package com.baidu.drama.app.dynamics.style

import com.baidu.drama.Application
import com.baidu.drama.app.dynamics.entity.DynamicAttachImage.Style
import com.baidu.drama.infrastructure.utils.DisplayUtils

class DynamicImageSizer {

    companion object {

        fun computeImageSize(pictureStyle: Style?): IntArray {
            val imageSize = intArrayOf(-1, -1)
            val app = Application.getInstance()

            // Two thirds of the content width between the side margins, plus one gap
            var maxWidth = DisplayUtils.dip2px(app, 3f)
            // Integer math with a 3dp gap and 17dp side margins: on a 360px screen at density 1,
            // (360 - 34 - 6) * 2 / 3 = 213, and adding 3 gives 216.
            maxWidth += (DisplayUtils.getScreenWidth(Application.getInstance()) -
                    DisplayUtils.dip2px(app, 17f) * 2 - maxWidth * 2) * 2 / 3

            // Slot 0 holds the width and slot 1 the height; both -1 defaults are always
            // overwritten.
            imageSize[0] = maxWidth
            imageSize[1] = scaleForStyle(maxWidth, pictureStyle)
            return imageSize
        }

        /**
         * Square keeps the size, horizontal gives two thirds, and null or any other style gives
         * four thirds, each truncated: 300 becomes 300, 200 or 400.
         */
        fun scaleForStyle(size: Int, pictureStyle: Style?): Int {
            if (pictureStyle != null)
                when (pictureStyle) {
                    Style.DYNAMIC_PIC_TYPE_SQUARE ->
                        return size

                    Style.DYNAMIC_PIC_TYPE_HORIZONTAL ->
                        return (2.0 * size / 3).toInt()

                    else -> {
                    }
                }
            return (4.0 * size / 3).toInt()
        }

        /**
         * Removes only trailing "\n" characters, one per loop, so "a\n\n" becomes "a", "a\r\n"
         * keeps its "\r", and null yields an empty string.
         */
        fun trimTrailingNewlines(content: String?): String {
            var trailedContent = content ?: return ""
            while (trailedContent.endsWith("\n")) {
                trailedContent = trailedContent.substring(0, trailedContent.length - 1)
            }
            return trailedContent
        }
    }
}
