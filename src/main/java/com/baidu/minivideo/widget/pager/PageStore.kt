package com.baidu.minivideo.widget.pager

import java.util.LinkedList

class PageStore {

    val pages = ArrayList<ViewType>()

    val count: Int
        get() = pages.size

    /**
     * Throws for an index outside 0 until count.
     */
    fun getPage(currentIndex: Int): ViewType = pages[currentIndex]

    /**
     * Indexed getPage walks the LinkedList, so each lookup costs O(n).
     */
    class LinkedPageStore {

        val items = LinkedList<ViewType>();


        fun getCount(): Int = items.size

        fun getPage(index: Int): ViewType = items[index]
    }

}
