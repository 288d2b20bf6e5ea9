/*
 * A page callback that owns three event subscribers, for like, comment and data-sync events. It
 * registers them when constructed and unregisters them in clear, so clear must be called once the
 * binder is no longer used. Events reported through the VideoDataListener methods are passed on to
 * the matching subscriber with post. Each DynamicsVideoViewHolder receives this binder when it is
 * recycled.
 */
package com.baidu.drama.app.dynamics.detail.video.interaction

import com.baidu.drama.app.refresh.RefreshSubscriber
import com.baidu.drama.app.refresh.event.CountSubscriber
import com.baidu.drama.app.refresh.event.FlagSubscriber
import com.baidu.drama.app.dynamics.detail.video.DynamicsVideoViewHolder
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.adapter.EmptyPageCallback

/**
 * desc   : 处理视频互动：点赞、评论、数据同步等功能
 */

internal class InteractionBinder : EmptyPageCallback(), VideoDataListener {

    private val praiseSubscriber = PraiseSubscriber()
    private val commentSubscriber = CommentSubscriber()
    private val dataSyncSubscriber = DataSyncSubscriber()

    /**
     * Registration happens at construction, so every instance stays registered until clear is
     * called.
     */
    init {
        praiseSubscriber.register()
        commentSubscriber.register()
        dataSyncSubscriber.register()
    }

    /**
     * The holder is given this binder on recycle rather than on bind.
     */
    override fun onViewRecycled(holder: PageHolder) {
        super.onViewRecycled(holder)
        if (holder is DynamicsVideoViewHolder) {
            holder.setActionLinkageController(this)
        }
    }

    /**
     * This undoes the registration made in init.
     */
    fun clear() {
        praiseSubscriber.unregister()
        commentSubscriber.unregister()
        dataSyncSubscriber.unregister()
    }

    /**
     * The like and comment overloads are told apart only by their event parameter type.
     */
    override fun onDetailBound(praiseMessage: FlagSubscriber.FlagEvent) {
        praiseSubscriber.post(praiseMessage)
    }

    override fun onDetailBound(commentMessage: CountSubscriber.CountEvent) {
        commentSubscriber.post(commentMessage)
    }

    override fun onDataReady(dataSyncMessage: RefreshSubscriber.RefreshEvent) {
        dataSyncSubscriber.post(dataSyncMessage)
    }

    class PraiseSubscriber : FlagSubscriber() {
        override fun handle(praiseMessage: FlagSubscriber.FlagEvent) {
        }
    }

    class CommentSubscriber : CountSubscriber() {
        override fun handle(commentMessage: CountSubscriber.CountEvent) {
        }
    }

    class DataSyncSubscriber : RefreshSubscriber() {
        override fun handleEvent(list: MutableList<Any>) {
        }
    }

}
