/*
 * Wraps an optional value; index stays -1 until a caller assigns one.
 */
package com.baidu.minivideo.widget.pager

open class ValueHolder(
        val value: Any? = null) {
    var index: Int = -1
}
