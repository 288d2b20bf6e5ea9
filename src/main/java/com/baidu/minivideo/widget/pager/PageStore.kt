/*
 * Holds pages in an ArrayList, or in the LinkedList of LinkedPageStore, which PageDataSource grows
 * at both ends.
 */
package com.baidu.minivideo.widget.pager

import java.util.LinkedList

class PageStore {

    val pages = ArrayList<ViewType>()

    fun getCount(): Int = pages.size

    fun getPage(currentIndex: Int): ViewType = pages[currentIndex]

    class LinkedPageStore {

        val items = LinkedList<ViewType>();


        val count: Int
            get() = items.size

        fun getPage(index: Int): ViewType = items[index]
    }

}
