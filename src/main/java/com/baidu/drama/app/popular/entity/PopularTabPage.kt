/*
 * Parses the popular tab bar's JSON into a page of tabs with unique tabIds and remembers the last
 * default tab. The companion exposes one shared factory. parseTabPage stores the page's
 * default_tab in that factory, and currentDefaultTab returns it from anywhere until the next parse
 * or cacheDefaultTab call. Before either is called, the cached value is an empty string.
 */
package com.baidu.drama.app.popular.entity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 热门Tab数据源
 */
class PopularTabPage {

    /**
     * tpl_name
     */
    var tplName: String? = null

    /**
     * list
     */
    val tabs: MutableList<TabInfo> = mutableListOf()

    /**
     * default_tab
     */
    var defaultTab: String? = null

    companion object {

        @JvmField
        val factory = PopularTabPageFactory()

        @JvmStatic
        fun parseTabPage(item: JSONObject?): PopularTabPage? {
            return factory.parseTabPage(item)
        }

        @JvmStatic
        fun currentDefaultTab(): String {
            return factory.currentDefaultTab()
        }
    }

    class PopularTabPageFactory {

        private var cachedDefaultTab: String = ""

        fun currentDefaultTab(): String {
            return cachedDefaultTab
        }

        /**
         * A null tab leaves the cached value unchanged.
         */
        fun cacheDefaultTab(tab: String?) {
            tab?.let {
                cachedDefaultTab = tab
            }
        }

        fun parseTabPage(item: JSONObject?): PopularTabPage? {
            if (item == null) {
                return null
            }
            val page = PopularTabPage()
            try {
                page.tplName = item.optString("tpl_name")
                page.defaultTab = item.optString("default_tab")
                // A missing list returns the page early, which also skips the cache update below,
                // so the previous default tab stays cached.
                val list: JSONArray = item.optJSONArray("list") ?: return page
                val count: Int = list.length()
                page.tabs.clear()
                for (i in 0 until count) {
                    val tabInfo = TabInfo.CREATOR.parseTabInfo(list.getJSONObject(i))
                    // The first tab with a given tabId wins; for example, ids a, b, a keep two
                    // tabs.
                    if (tabInfo != null && !page.tabs.containsTab(tabInfo)) {
                        page.tabs.add(tabInfo)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // This still runs after a JSONException and caches whatever default_tab was read,
            // which is empty if the key was missing.
            cachedDefaultTab = page.defaultTab ?: ""

            return page
        }

        private fun MutableList<TabInfo>.containsTab(tabInfo: TabInfo): Boolean {
            // Each check scans the whole list, so building n tabs costs about n squared
            // comparisons.
            return this.filter { it.tabId == tabInfo.tabId }.count() > 0
        }
    }
}
