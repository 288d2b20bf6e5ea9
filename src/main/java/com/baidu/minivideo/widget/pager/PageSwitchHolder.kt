/*
 * A page holder that subclasses switch on and off by index, with an optional force flag.
 */
package com.baidu.minivideo.widget.pager

import android.view.View

abstract class PageSwitchHolder(itemView: View) : PageHolder(itemView) {
    abstract fun onSwitchOn(force: Boolean, index: Int)
    abstract fun onSwitchOff(force: Boolean, index: Int)
}
