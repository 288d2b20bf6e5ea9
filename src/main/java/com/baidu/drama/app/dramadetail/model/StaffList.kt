/*
 * Holds the parsed staff entries plus totalCount, the sum of their dynamic_update values. parse
 * returns null unless the "list" array has at least one element, so a returned StaffList always
 * has non-null staffs. updateTotalCount rebuilds the sum after item counts change.
 */
package com.baidu.drama.app.dramadetail.model

import org.json.JSONObject

class StaffList {
    var totalCount = 0
    var staffs: MutableList<StaffItem>? = null

    fun hasStaffs(): Boolean {
        // Elvis binds tighter than the comparison, so this reads (size ?: 0) > 0, and null staffs
        // count as empty.
        return this.staffs?.size ?: 0 > 0
    }

    /**
     * Resets the sum before adding again; for dynamicUpdate values 1, 0 and 1 the result is 2, and
     * null staffs leave 0.
     */
    fun updateTotalCount() {
        totalCount = 0
        this.staffs?.apply {
            for (item in this) {
                totalCount += item.dynamicUpdate
            }
        }
    }

    fun hasTotalCount(): Boolean {
        return totalCount > 0
    }


    companion object PARSER {

        fun parse(jo: JSONObject?): StaffList? {
            val ja = jo?.optJSONArray("list")
            val size = ja?.length() ?: 0
            // A null object, a missing "list" or an empty array all take this branch.
            if (size == 0) {
                return null
            }

            val item = StaffList()
            if (size > 0) {
                item.staffs = ArrayList()
            }

            for (i in 0 until size) {
                val staff = StaffItem.parse(ja?.getJSONObject(i))
                if (staff != null) {
                    (item.staffs)?.apply {
                        add(staff)
                    }
                    // Builds the same sum that updateTotalCount computes, so a fresh parse needs
                    // no extra call.
                    item.totalCount += staff.dynamicUpdate
                }
            }

            return item
        }
    }

}
