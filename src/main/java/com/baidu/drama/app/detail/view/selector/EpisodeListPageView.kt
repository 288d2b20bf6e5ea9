/*
 * Shows a drama's episodes as a horizontal list of cards whose data comes from a SingleVideoLoader
 * keyed by the current drama id. The adapter leaves a trailing DetailPageItem out of the row
 * count. EpisodeItemAdapter then maps each item to a view type, so episode details become inflated
 * cards and anything else becomes an empty placeholder view.
 */
package com.baidu.drama.app.detail.view.selector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.drama.app.detail.entity.DetailPageItem
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.loader.SingleVideoLoader
import com.baidu.drama.app.detail.request.model.RequestIdItem
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter
import com.baidu.drama.infrastructure.adapter.Binder
import com.baidu.drama.infrastructure.adapter.TypeFactory
import com.baidu.minivideo.widget.pager.DataLoader
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.mv.drama.R

/**
 * 剧集选集。
 */
class EpisodeListPageView(context: Context) : HorizontalListPageView(context) {

    override fun createAdapter(): BaseRecyclerAdapter<ViewType> {
        return object : BaseRecyclerAdapter<ViewType>(context) {

            override fun createTypeFactory(): TypeFactory {
                return EpisodeItemAdapter()
            }

            override fun getItemCount(): Int {
                if (dataCount > 0) {
                    // With five items whose last one is a DetailPageItem, the count is 4, so that
                    // item is never bound.
                    val lastIndex = dataCount - 1
                    //末项为DetailPageItem时不计入
                    return if (getItem(lastIndex) is DetailPageItem) lastIndex else dataCount
                }
                // With no data, the base adapter's count is used unchanged.
                return super.getItemCount()
            }
        }
    }

    override val bindVideoType: VideoType get() {
        return VideoType.EPISODE
    }

    override fun createPagerFactory(): DataLoader {
        val detailEntity = this.currentVideoDetailEntity
        // A missing drama or drama id becomes the id string "0".
        val request = RequestIdItem((detailEntity?.dramaInfo?.dramaId ?: 0).toString())
        return SingleVideoLoader(request)
    }

    class EpisodeItemAdapter : TypeFactory {

        override fun getViewType(position: Int, model: Any?): Int {
            if (model is EpisodeDetail) {
                // A missing watch record or order counts as 0, which still shows the card; only a
                // negative order hides it.
                val curEpisode = model.watchInfo?.episodeOrder ?: 0
                if (curEpisode >= 0) {
                    return TYPE_EPISODE_CARD_SHOW
                }
            }
            // Models that are not EpisodeDetail also take the hidden type.
            return TYPE_EPISODE_CARD_HIDE
        }

        override fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): Binder<*> {
            return when (viewType) {
                TYPE_EPISODE_CARD_SHOW -> {
                    EpisodeCardViewHolder(inflater.inflate(R.layout.item_flipper_episodecard, parent, false))
                }
                else -> {
                    // Hidden items get a bare, empty View instead of an inflated card.
                    PlaceholderViewHolder(View(parent?.context))
                }
            }
        }
    }

    companion object {
        //选集显示
        const val TYPE_EPISODE_CARD_SHOW = 1
        //隐藏
        const val TYPE_EPISODE_CARD_HIDE = 2
    }
}
