/*
 * Turns one attached-image JSON object into a model holding its URLs, pixel size, byte size and
 * style, and classifies its shape for layout. picStyle derives a width-to-height ratio and buckets
 * it into vertical, square or horizontal, and isMotiveStyle checks the style string.
 */
package com.baidu.drama.app.dynamics.entity

import org.json.JSONObject

class DynamicAttachImage {
    var url: String? = null
    var thumbUrl: String? = null
    var width: Int = 0
    var height: Int = 0
    var size: Long = 0
    var style: String? = null

    private fun getAspectRatio(): Float {
        return try {
            (1f * width) / height
        } catch (e: Exception) {
            1f
        }
    }

    val picStyle: Style
        get() = getAspectRatio().let {
                // Example: 600x800 gives 0.75, which is VERTICAL, and 1000x1000 gives 1.0, which
                // is SQUARE; a NaN ratio fails every test and falls to the else branch.
                when {
                    it < 0.8f -> Style.DYNAMIC_PIC_TYPE_VERTICAL
                    it in 0.8f..1.2f -> Style.DYNAMIC_PIC_TYPE_SQUARE
                    it > 1.2f -> Style.DYNAMIC_PIC_TYPE_HORIZONTAL
                    else -> Style.DYNAMIC_PIC_TYPE_SQUARE
                }
            }

    val isMotiveStyle: Boolean get() = "motive" == style

    enum class Style {
        DYNAMIC_PIC_TYPE_SQUARE,
        DYNAMIC_PIC_TYPE_HORIZONTAL,
        DYNAMIC_PIC_TYPE_VERTICAL
    }

    companion object {
        fun fromJson(json: JSONObject?): DynamicAttachImage? {
            // A null input yields null. Missing keys become 0 or the empty string through the opt
            // getters.
            val dynamicAttachImage = json?.let {
                DynamicAttachImage().apply {
                    height = json.optInt("height")
                    // Width is read from the "wide" key, not "width".
                    width = json.optInt("wide")
                    size = json.optLong("size")
                    style = json.optString("style")
                    url = json.optString("pic_url")
                    thumbUrl = json.optString("pic_url_thumb")
                }

            }
            return dynamicAttachImage
        }
    }
}
