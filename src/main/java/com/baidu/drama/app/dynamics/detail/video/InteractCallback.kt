package com.baidu.drama.app.dynamics.detail.video

/**
 * Told by InteractLayout when the user changed the like or the comments of the shown item.
 */
interface InteractCallback {

    fun onPraiseChanged()

    fun onCommentChanged()
}
