/*
 * Keeps the selected popular tab in process memory and resolves colors from it. Callers must call
 * `setCurrentTab` first, or the current-tab getters fall back to their defaults.
 */
package com.baidu.drama.app.popular.tabcolor

import android.text.TextUtils
import com.baidu.drama.app.popular.entity.TabInfo
import com.baidu.mv.drama.R

/**
 * Holds the currently selected popular tab and resolves its colors.
 */
object TabColorManager {

    /** Java callers reach the singleton as TabColorManager.instance. */
    @JvmField
    val instance = this

    /**
     * Null until set, and passing null clears it.
     */
    private var currentTab: TabInfo? = null

    fun setCurrentTab(tabInfo: TabInfo?) {
        currentTab = tabInfo
    }

    fun getCurrentTabColor(): String? {
        // Gives no default, so an unset tab or a missing color yields null.
        return currentTab?.bgColor
    }

    fun getTabColor(tabInfo: TabInfo): String? {
        val color = tabInfo.bgColor
        // `TextUtils.isEmpty` treats both null and "" as empty, so either yields the fixed
        // default.
        return if (TextUtils.isEmpty(color)) {
            "#10121A"
        } else {
            color
        }
    }

    fun getCurrentTabHighlightColor(): String? {
        val color = currentTab?.focusLineColor
        return if (TextUtils.isEmpty(color)) {
            "#B300ECBF"
        } else {
            color
        }
    }

    fun getBackgroundColorRes(): Int {
        return R.color.app_common_bg_normal
    }
}
