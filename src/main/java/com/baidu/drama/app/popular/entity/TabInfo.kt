/*
 * Carries one tab's id, name, red count and colors, either parsed from JSON or passed between
 * Android components as a Parcelable. The parcel constructor and writeToParcel must handle the
 * five fields in the same order and with the same types. Android rebuilds instances through the
 * static CREATOR field, which also holds the JSON parser.
 */
package com.baidu.drama.app.popular.entity

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

/**
 * 热门Tab实体
 */
class TabInfo() : Parcelable {

    /**
     * tab_id
     */
    var tabId: String? = null
    /**
     * tab_name
     */
    var tabName: String? = null
    /**
     * red_count
     */
    var redCount: Int = 0

    /**
     * bg_color
     */
    var bgColor: String? = null

    /**
     * focus_line_color
     */
    var focusLineColor: String? = null

    /**
     * The read order string, string, int, string, string must match writeToParcel exactly, or
     * values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        tabId = parcel.readString()
        tabName = parcel.readString()
        redCount = parcel.readInt()
        bgColor = parcel.readString()
        focusLineColor = parcel.readString()
    }

    /**
     * If tabId and tabName are swapped here but not in the constructor, each arrives in the
     * other's field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tabId)
        parcel.writeString(tabName)
        parcel.writeInt(redCount)
        parcel.writeString(bgColor)
        parcel.writeString(focusLineColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = TabInfoCreator()
    }

    /**
     * Parsing also goes through TabInfo.CREATOR because parseTabInfo lives on this creator class.
     */
    class TabInfoCreator : Parcelable.Creator<TabInfo> {
        override fun createFromParcel(parcel: Parcel): TabInfo {
            return TabInfo(parcel)
        }

        override fun newArray(size: Int): Array<TabInfo?> {
            return arrayOfNulls(size)
        }

        /**
         * A null item gives null; any other object always yields a TabInfo.
         */
        fun parseTabInfo(item: JSONObject?): TabInfo? {
            if (item == null) {
                return null
            }
            val info = TabInfo()
            try {
                // Missing keys give empty strings and a red count of 0, never null, so a tab with
                // no tab_id has an empty id.
                info.tabId = item.optString("tab_id")
                info.tabName = item.optString("tab_name")
                info.redCount = item.optInt("red_count")
                info.bgColor = item.optString("bg_color", "")
                info.focusLineColor = item.optString("focus_line_color", "")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return info
        }
    }
}
