/*
 * Shows an update schedule as a list of group titles and drama rows, and opens playback when a
 * drama row is tapped. showTimeLine takes an UpdateBatch, builds a fresh adapter, sets each row's
 * progress against the batch timestamp and records where each drama sits. A tap gathers the
 * surrounding dramas into a TimeLineDataSource, registers it with RefreshManager and opens the
 * episode with that source's key. Drama changes sent back through the source scroll the list to
 * the matching row. EventBus watch events update rows in place, and a ubc stay flow runs while the
 * page is visible and resumed.
 */
package com.baidu.drama.app.dramaupdate.pages

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.refresh.Refreshable
import com.baidu.drama.app.refresh.RefreshManager
import com.baidu.drama.app.detail.config.DetailInfo
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.feed.DetailListener
import com.baidu.drama.app.detail.feed.EpisodeUpdateListener
import com.baidu.drama.app.dramaupdate.holder.DramaUpdateProgressHolder
import com.baidu.drama.app.dramaupdate.holder.DramaUpdateTitleHolder
import com.baidu.drama.app.dramaupdate.model.UpdateBatch
import com.baidu.drama.app.dramaupdate.model.UpdateDetail
import com.baidu.drama.app.dramaupdate.model.UpdateGroup
import com.baidu.drama.app.dramaupdate.model.UpdateTitle
import com.baidu.drama.app.dramaupdate.tabs.RefreshCallback
import com.baidu.drama.app.dramaupdate.tabs.RefreshHandler
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.popular.feed.FeedClickHandler
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.infrastructure.adapter.AdapterBuilder
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener
import com.baidu.drama.infrastructure.fragment.BaseFragment
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.drama.infrastructure.utils.WeakDelegate
import com.baidu.mv.drama.R
import com.baidu.ubc.Flow
import com.baidu.xray.agent.instrument.Instrumented
import common.log.AccessLogger
import common.ui.widget.EmptyView
import common.ui.widget.LoadingPlaceholderView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Instrumented
class UpdateTodayFragment : BaseFragment(), RefreshHandler {

    private var emptyView: EmptyView? = null

    private var loadingView: LoadingPlaceholderView? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Null means no flow is running, which lets startUbcFlow and stopUbcFlow be called repeatedly
     * without opening or ending a flow twice.
     */
    private var ubcFlow: Flow? = null

    /**
     * Rebuilt by showTimeLine. The timeline listener checks this map first and falls back to
     * scanning rows by dramaId.
     */
    private val dramaPositions: MutableMap<DramaDetail, Int> = LinkedHashMap()

    /**
     * Null until a batch with groups arrives, so clicks and watch events before then do nothing.
     */
    private var adapter: BaseRecyclerAdapter<Any>? = null

    /**
     * Title rows are ignored. A drama row passes its index and the adapter's full item list, so
     * the dramas around it can be gathered.
     */
    private val adapterListener = ItemClickListener { _, _, position ->
        val item = adapter?.getItem(position)
        if (item is UpdateDetail) {
            handleDramaClick(position, item, adapter?.items)
        }
    }

    private val timeLineListener = object : EpisodeUpdateListener {
        override fun onDramaUpdate(dramaInfo: DramaDetail, index: Int) {
            // The lookup depends on DramaDetail equality. On a miss, the rows are scanned for the
            // same dramaId.
            var position = dramaPositions[dramaInfo] ?: -1
            if (position == -1) {
                run loop@{
                    adapter?.items?.forEachIndexed { index1, item ->
                        if (item is UpdateDetail && item.dramaInfo?.dramaId == dramaInfo.dramaId) {
                            position = index1
                            // Leaves the run block, so the first matching row wins.
                            return@loop
                        }
                    }
                }
            }

            // Steps back onto the group title when it sits directly above the row, so the header
            // stays visible. For example, a drama at index 5 under a title at index 4 scrolls to
            // 4.
            if (position >= 1 && adapter?.items?.get(position - 1) is UpdateTitle) {
                position--
            }
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            layoutManager?.scrollToPositionWithOffset(position, DisplayUtils.dip2px(context, -12f))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingEnabled = false
        // Paired with the unregister in onDestroy, so onStatusEvent receives events for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this)
        // Set here, before any logging call reads page or subpage.
        page = "update"
        subpage = "now"
    }

    override fun getContentLayoutId(): Int {
        return R.layout.fragment_update_today_schedule
    }

    override fun onContentViewReady(contentView: View?) {
        super.onContentViewReady(contentView)

        emptyView = contentView?.findViewById(R.id.empty_view)
        recyclerView = contentView?.findViewById(R.id.recyclerView)
        loadingView = contentView?.findViewById(R.id.loading_view)
        loadingView?.setImageResource(R.drawable.toady_tab_loading_bg)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        emptyView?.setText("今天不更新哦，去别处逛逛吧")
    }

    override fun handleRefresh(refreshState: RefreshState, callback: RefreshCallback?) {

    }

    override fun canRefresh(): Boolean {
        // Elvis binds tighter than the comparison, so this reads as (offset ?: 0) <= 0. Refresh is
        // allowed only at the top of the list, or when there is no list yet.
        return recyclerView?.computeVerticalScrollOffset() ?: 0 <= 0
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            AccessLogger.logAccess(context, page, subpage, prePage, preSubpage)
            startUbcFlow()
        } else {
            stopUbcFlow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Together with onPause, this ends the stay flow while the fragment is in the background but
     * still marked visible.
     */
    override fun onResume() {
        super.onResume()
        if (userVisible) {
            startUbcFlow()
        }
    }

    override fun onPause() {
        super.onPause()
        if (userVisible) {
            stopUbcFlow()
        }
    }

    /**
     * Returns early if a flow is already running, so visibility and resume callbacks that fire
     * together open only one flow.
     */
    fun startUbcFlow() {
        if (ubcFlow != null) return
        ubcFlow = PopularUbcLogger.startNoticeStayFlow(page, subpage)
    }

    fun stopUbcFlow() {
        if (ubcFlow != null) {
            PopularUbcLogger.endFlow(ubcFlow!!)
            ubcFlow = null
        }
    }

    /**
     * An empty or null group list shows the empty view and keeps any earlier adapter and rows.
     */
    fun showTimeLine(entity: UpdateBatch) {
        loadingView?.visibility = View.INVISIBLE
        val items = entity.items
        if (items.isNullOrEmpty()) {
            emptyView?.visibility = View.VISIBLE
            return
        }
        // A new adapter is built on every call, mapping UpdateDetail and UpdateTitle rows to their
        // own layouts and holders.
        val adapter = AdapterBuilder.create(context)
                .register(UpdateDetail::class.java,
                        R.layout.item_drama_update_time_line,
                        DramaUpdateProgressHolder::class.java)
                .register(UpdateTitle::class.java,
                        R.layout.item_drama_update_time_line_title,
                        DramaUpdateTitleHolder::class.java)
                .build<Any>()
        val pageInfo = PageInfoProvider.create(page, subpage, prePage, preSubpage)
        adapter.setViewHolderListener(AdapterLogBinder(pageInfo))
        val uiItems = buildTimeLineItems(entity.timestamp, items)
        adapter.setItems(uiItems)
        adapter.setItemClickListener(adapterListener)
        recyclerView?.adapter = adapter
        this.adapter = adapter

        // If a drama appears in several groups, the later index overwrites the earlier one, so the
        // map keeps the drama's last row.
        dramaPositions.clear()
        uiItems.forEachIndexed { index, baseEntity ->
            if (baseEntity is UpdateDetail && baseEntity.dramaInfo != null) {
                dramaPositions[baseEntity.dramaInfo!!] = index
            }
        }
    }

    /**
     * Does nothing for a null item or list, or when no surrounding drama yields detail data.
     */
    private fun handleDramaClick(position: Int, item: UpdateDetail?, list: List<Any>?) {
        item ?: return
        list ?: return
        val lineItems = collectLineItems(position, list)
        if (lineItems.size > 0) {
            // The row's watch info is preferred. Without it, the first listed episode is used;
            // with neither, the click is dropped.
            var episode = item.watchInfo
            if (episode == null && item.episodes?.size ?: 0 > 0) {
                episode = item.episodes?.get(0)
            }
            if (episode == null) return

            // A finished episode with a next one moves to the next only when type is 1.
            if (episode.playProgressInfo?.isFinish == true) {
                if (episode.playProgressInfo?.nextWatchInfo != null) {
                    if (episode.type == 1) {
                        episode = episode.playProgressInfo?.nextWatchInfo
                    }
                }
            }
            // Held weakly so the data source does not keep the fragment alive
            val dramaSwitch by WeakDelegate { timeLineListener }
            // The source carries the ordered dramas to the playback page and sends drama changes
            // back to timeLineListener.
            val timeLine = TimeLineDataSource(dramaSwitch, lineItems)
            RefreshManager.getInstance().register(timeLine)

            // 记录Ubc
            PopularUbcLogger.logDramaItemClickWithIndex(PageInfoProvider.create(page, subpage, prePage, preSubpage),
                    position,
                    0, item.dramaInfo)
            val bundle = Bundle()
            // The playback page gets the registered source's key. The flags turn off its
            // drama-click log and turn on its video-click log, because the drama click is already
            // logged just above.
            bundle.putString("key_data_linkage", timeLine.key)
            bundle.putBoolean("key_log_drama_click", false)
            bundle.putBoolean("key_log_video_click", true)
            bundle.putString("prepage", page)
            bundle.putString("presubpage", subpage)
            episode?.playProgressInfo?.playAt ?: 0
            // Playback resumes mid-episode only when the episode was started, not finished, and
            // type is 1. In every other case it starts from the beginning.
            if (episode?.playProgressInfo?.hasPlayed() == true
                    && episode?.playProgressInfo?.isFinish == false && episode?.type == 1) {
                bundle.putDouble("play_at", episode?.playProgressInfo?.playAt ?: 0.0)
            }
            // Throws if the fragment is no longer attached, because context is forced non-null.
            FeedClickHandler.openScheme(context!!, episode, bundle)
        }
    }

    /**
     * Builds the play list for a tapped row: one entry per dramaId, in list order. For a drama
     * found on both sides, the copy at or after the tap wins.
     */
    private fun collectLineItems(position: Int, list: List<Any>): List<FeedEntity> {
        val result: MutableList<FeedEntity> = ArrayList()
        // Walks backward from the row above the tap, so for a repeated drama the copy nearest the
        // tap is kept. Rows with no drama or no dramaId are skipped on both sides.
        var index = position - 1
        val beforeList: MutableList<UpdateDetail> = ArrayList()
        val afterList: MutableList<UpdateDetail> = ArrayList()
        val beforeDramas = LinkedHashMap<String, UpdateDetail>()
        val afterDramas = LinkedHashMap<String, UpdateDetail>()
        while (index >= 0) {
            val item = list[index]
            if (item is UpdateDetail) {
                val drama = item.dramaInfo
                if (drama != null) {
                    val dramaId = drama.dramaId
                    if (dramaId != null) {
                        if (!beforeDramas.containsKey(dramaId)) {
                            beforeDramas[dramaId] = item
                            beforeList.add(item)
                        }
                    }
                }
            }
            index--
        }
        // Restores top-to-bottom order after the backward walk.
        beforeList.reverse()

        // The forward walk starts at the tapped row itself, so that row comes first in afterList
        // whenever it has a dramaId.
        var position = position
        while (position < list.size) {
            val item = list[position]
            if (item is UpdateDetail) {
                val drama = item.dramaInfo
                if (drama != null) {
                    val dramaId = drama.dramaId
                    if (dramaId != null) {
                        if (!afterDramas.containsKey(dramaId)) {
                            afterDramas[dramaId] = item
                            afterList.add(item)
                        }
                    }
                }
            }
            position++
        }

        // 相同的剧以后匹配为准。
        with(beforeList.iterator()) {
            forEach {
                if (it.dramaInfo != null
                    && it.dramaInfo?.dramaId != null
                    && afterDramas.containsKey(it.dramaInfo?.dramaId)) {
                    remove()
                }
            }
        }

        // Rows whose getDetailData returns null are left out, so the result can be shorter than
        // the number of dramas found.
        beforeList.forEach {
            val data = it.getDetailData()
            if (data != null) {
                result.add(data)
            }
        }
        afterList.forEach {
            val data = it.getDetailData()
            if (data != null) {
                result.add(data)
            }
        }

        return result
    }

    /**
     * Adds one title per group followed by its updates. Each update's progress and expanded state
     * are set from where activeTime falls between group times, and the update objects are changed
     * in place.
     */
    private fun buildTimeLineItems(activeTime: Long, list: List<UpdateGroup>): List<Any> {
        val items: MutableList<Any> = ArrayList()
        list.forEachIndexed { index, item ->
            val next = index + 1
            items.add(UpdateTitle(item.timeStr))
            val percent: Float
            val hasNext: Boolean
            // The last group has no next time, so it is fully done (1) if its time is before
            // activeTime and not started (0) otherwise.
            if (index == list.size - 1) {
                percent = if (item.time >= activeTime) 0f else 1f
                hasNext = false
            } else {
                val nextGroup = list[next]
                // Only the group whose span (time, next time] holds activeTime gets a partial
                // value. That span is then positive, so the division is safe. For example, times
                // 100 and 200 with activeTime 175 give 0.75.
                if (activeTime > item.time && activeTime <= nextGroup.time) {
                    percent = 1f * (activeTime - item.time) / (nextGroup.time - item.time)
                    hasNext = true
                } else {
                    percent = if (item.time >= activeTime) 0f else 1f
                    hasNext = false
                }
            }
            val details = item.updates
            if (!details.isNullOrEmpty()) {
                items.addAll(details)
                if (hasNext) {
                    // The span is split into one equal slice per update. The update whose slice
                    // (start, end] holds percent is expanded with its progress inside that slice;
                    // earlier updates get 1 and later ones 0. For example, two updates at 0.75
                    // have slices (0, 0.5] and (0.5, 1], so the first gets 1 and the second is
                    // expanded at 0.5.
                    val per = 1f / details.size
                    var hasActive = false
                    details.forEachIndexed { index1, detail ->
                        val start = index1 * per
                        val end = (index1 + 1) * per
                        if (percent > start && percent <= end) {
                            detail.isExpanded = true
                            detail.progress = (percent - start) / (end - start)
                            hasActive = true
                        } else {
                            detail.isExpanded = false
                            detail.progress = if (hasActive) 0f else 1f
                        }
                    }
                } else {
                    // Outside the active span, every update in the group shares the group's 0 or
                    // 1.
                    details.forEach {
                        it.progress = percent
                        it.isExpanded = false
                    }
                }
            }
        }
        return items
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusEvent(statusEvent: DetailParam) {
        // Only type 3 events with a DetailInfo extra are handled. Rows whose dramaId equals the
        // extra's title get its owner as their watch info.
        if (statusEvent.type == 3) {
            val extra = statusEvent.extra
            val watchDramaEvent = (extra as? DetailInfo) ?: return
            val uiItems = adapter?.items ?: return
            uiItems.forEach {
                if (it is UpdateDetail) {
                    if (it.dramaInfo?.dramaId == watchDramaEvent.title) {
                        it.updateWatchInfo(watchDramaEvent.owner)
                    }
                }
            }
        }
    }

    /**
     * Hands the playback page the dramas fixed at click time and passes only drama changes back.
     * Its other calls do nothing.
     */
    private class TimeLineDataSource(private val listener: EpisodeUpdateListener?, lineEntity: List<FeedEntity>)
        : DetailListener {
        private val lineEntries: List<FeedEntity> = lineEntity

        /**
         * hashCode makes the key differ for each source a click creates.
         */
        override fun getKey(): String = "UpdateTodayTimeLine" + hashCode()

        override fun getItems(): List<FeedEntity> = lineEntries

        override fun onEpisodeSelected(dramaId: String, episodeId: String, index: Int) {}
        override fun onDramaUpdate(dramaInfo: DramaDetail, index: Int) {
            // A null listener drops the update.
            listener?.onDramaUpdate(dramaInfo, index)
        }

        override fun isLoading(): Boolean = true
        override fun isEmpty(): Boolean = false

        override fun refresh() {}
        override fun reset() {}
        override fun addListener(listener: Refreshable.RefreshListener) {}
        override fun removeListener(listener: Refreshable.RefreshListener) {}
    }

}
