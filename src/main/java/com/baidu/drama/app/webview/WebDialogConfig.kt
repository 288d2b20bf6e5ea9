/*
 * Holds six optional dialog settings (a back flag, visibility, title, content and two button
 * labels) as nullable fields behind getter and setter pairs. fromJson fills all six from a
 * JSONObject in one pass.
 */
package com.baidu.drama.app.webview

import org.json.JSONException
import org.json.JSONObject

class WebDialogConfig {

    /**
     * Each field stays null until its setter runs; fromJson always sets all six.
     */
    private var isback: Boolean? = null
    private var visible: Boolean? = null
    private var title: String? = null
    private var content: String? = null
    private var okText: String? = null
    private var cancelText: String? = null

    fun isBack(): Boolean? {
        return isback
    }

    fun setBack(isback: Boolean?) {
        this.isback = isback
    }

    fun isVisible(): Boolean? {
        return visible
    }

    fun setVisible(visible: Boolean?) {
        this.visible = visible
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun getContent(): String? {
        return content
    }

    fun setContent(content: String?) {
        this.content = content
    }

    fun getOkText(): String? {
        return okText
    }

    fun setOkText(okText: String?) {
        this.okText = okText
    }

    fun getCancelText(): String? {
        return cancelText
    }

    fun setCancelText(cancelText: String?) {
        this.cancelText = cancelText
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject?): WebDialogConfig? {
            // A null object yields no config at all, rather than one whose fields are all null.
            if (json == null) {
                return null
            }

            val config = WebDialogConfig()
            try {
                // optBoolean and optString fall back to a default instead of throwing when a key
                // is absent or of another type, so every field set here is non-null.
                config.setBack(json.optBoolean("isback"))
                config.setVisible(json.optBoolean("visible"))
                config.setTitle(json.optString("title"))
                config.setContent(json.optString("content"))
                config.setOkText(json.optString("okText"))
                config.setCancelText(json.optString("cancelText"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return config
        }

    }
}
