/*
 * Adds no members; gives BindablePageHolder a base for concrete page holders.
 */
package com.baidu.minivideo.widget.pager

import android.view.View

abstract class AbstractPageHolder(itemView: View) : BindablePageHolder(itemView)
