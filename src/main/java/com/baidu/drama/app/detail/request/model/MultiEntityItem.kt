/*
 * Calls ValueHolder's no-argument constructor and keeps the MultiEntity only in its own field.
 */
package com.baidu.drama.app.detail.request.model

import com.baidu.minivideo.widget.pager.ValueHolder

class MultiEntityItem(multiEntity: MultiEntity) : ValueHolder() {
    val multiEntity: MultiEntity = multiEntity
}
