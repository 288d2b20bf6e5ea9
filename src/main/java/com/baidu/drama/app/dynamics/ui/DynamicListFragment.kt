/*
 * Shows one user's dynamic list as a feed page and keeps the like and comment counts of its items
 * in step with refresh events. createWithArgs copies bundle values into fields. onCreate reads
 * them back from the arguments and sets the page names, which pageInfoProvider passes to
 * FeedAction for logging. onFeedCreated adds the divider and linkage and registers one
 * RefreshSubscriber. Its event lists, like single events from onFeedEvent, go through
 * updateItemsForEvent. onDestroy unregisters both the subscriber and the linkage.
 */
package com.baidu.drama.app.dynamics.ui

import android.os.Bundle
import android.util.SparseArray
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.refresh.RefreshSubscriber
import com.baidu.drama.app.refresh.event.CountSubscriber
import com.baidu.drama.app.refresh.event.FlagSubscriber
import com.baidu.drama.app.dynamics.data.DynamicListProvider
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.dynamics.itemtype.DynamicTypeList
import com.baidu.drama.app.dynamics.view.VerticalDividerDecoration
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.FeedContainer
import com.baidu.drama.app.feed.framework.FeedItemFactory
import com.baidu.drama.app.feed.framework.RefreshTask
import com.baidu.drama.app.my.entity.TabConfigInfo
import com.baidu.drama.infrastructure.fragment.FeedFragment
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented

@Instrumented
class DynamicListFragment : FeedFragment() {

    companion object Factory {
        /**
         * The values are kept both in the arguments and in the fields; the fields are used until
         * onCreate re-reads the same keys.
         */
        fun createWithArgs(bundle: Bundle): DynamicListFragment {
            val fragment = DynamicListFragment()
            fragment.arguments = bundle
            fragment.userKey = bundle.getString("uk")
            fragment.isMine = bundle.getBoolean("isMine")
            fragment.tabConfig = bundle.getParcelable("tab_config")
            fragment.setLogPage(bundle.getString("prepage"), bundle.getString("presubpage"))
            return fragment
        }
    }

    private var userKey: String? = null
    private var tabConfig: TabConfigInfo? = null
    private var isMine = false
    private var dataChangeListener: RefreshSubscriber? = null
    /**
     * Each getter reads the fragment property at call time, so FeedAction logs the page and
     * subpage set later in onCreate.
     */
    private val pageInfoProvider = object : PageInfoProvider {
        override val page: String get() = this@DynamicListFragment.page

        override val subpage: String get() = this@DynamicListFragment.subpage

        override val prepage: String get() = this@DynamicListFragment.prePage

        override val presubpage: String get() = this@DynamicListFragment.preSubpage

        override val source: String get() = this@DynamicListFragment.source
    }

    fun setUserKey(userKey: String?) {
        this.userKey = userKey
    }

    fun setTabConfig(tabConfig: TabConfigInfo?) {
        this.tabConfig = tabConfig
    }

    private fun setLogPage(pre: String?, pre_sub: String?) {
        prePage = pre
        preSubpage = pre_sub
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields are read back from the arguments so a recreated fragment keeps them.
        arguments?.let { args ->
            userKey = args.getString("uk") ?: userKey
            // A missing key keeps the current field value rather than resetting it to false.
            isMine = args.getBoolean("isMine", isMine)
            tabConfig = args.getParcelable<TabConfigInfo>("tab_config") ?: tabConfig
            setLogPage(args.getString("prepage") ?: prePage, args.getString("presubpage") ?: preSubpage)
        }
        // The page name depends on isMine, so it must be set after the arguments are read.
        page = if (isMine) "my" else "my_other"
        subpage = "dynamic"
    }

    override fun onFeedCreated() {
        feedContainer?.recyclerView?.addItemDecoration(VerticalDividerDecoration(
            context, 2, R.drawable.recycleview_divider_10white))
        feedContainer?.enableLinkage(4, 2)

        // The null check keeps a single subscriber registered even if onFeedCreated runs again.
        if (dataChangeListener != null) return

        dataChangeListener = object: RefreshSubscriber() {
            override fun handleEvent(dataList: MutableList<Any>?) {
                handleEventList(dataList)
            }
        }
        dataChangeListener?.register()
    }

    override fun createFeedController(): RefreshTask = DynamicListProvider.createAdapter(userKey, isMine, tabConfig)

    override fun createTemplateRegistry(category: String?): SparseArray<FeedItemFactory> = DynamicTypeList(category)

    override fun createFeedAction(category: String?, container: FeedContainer?): FeedAction =
            FeedAction(container).apply {
                logProvider = pageInfoProvider
            }

    override fun setupFeedEvents() {
        feedContainer?.setLoadingImageResource(R.drawable.dynamic_list_page_place_holder)
    }

    /**
     * Only count and flag events are acted on; any other event is ignored.
     */
    override fun onFeedEvent(event: Any?) {
        when (event) {
            is CountSubscriber.CountEvent,
            is FlagSubscriber.FlagEvent -> updateItemsForEvent(event)
        }
    }

    /**
     * A CountEvent fills eventKey, which is matched against threadId, and updates commentCount. A
     * FlagEvent fills idKey, which is matched against entityId, and updates likeCount and sets the
     * like state to 1 or 0.
     */
    private fun updateItemsForEvent(event: Any?) {
        var eventKey: String? = null
        var idKey: String? = null
        var targetVal = 0
        var isFlag = false
        var targetState = 0
        when (event) {
            is CountSubscriber.CountEvent -> {
                eventKey = event.key
                targetVal = event.mCount
            }
            is FlagSubscriber.FlagEvent -> {
                idKey = event.key
                targetVal = event.mCount
                isFlag = true
                targetState = if (event.flag) 1 else 0
            }
        }

        // Updates the first matching item in [startIndex, endIndex); returns its index only when returnFirst is set
        fun updateMatching(startIndex: Int, endIndex: Int, returnFirst: Boolean): Int {
            // Only the first match in the range is changed; later items with the same key keep
            // their old values.
            for (i in startIndex until endIndex) {
                feedContainer?.dataList?.let {
                    val item = it[i]
                    if (item != null && item is DynamicEntity) {
                        if (item.threadId == eventKey || item.entityId == idKey) {
                            if (isFlag) {
                                item.interactInfo?.likeCount = targetVal
                                item.likeInfo?.like = targetState
                            } else {
                                item.interactInfo?.commentCount = targetVal
                            }

                            // With returnFirst false the loop still stops at the match but returns
                            // -1, so the caller issues no redraw.
                            return if (returnFirst) i else -1
                        }
                    }
                }
            }

            return -1
        }

        // The visible range is searched first so that only a row on screen needs a redraw. The
        // last visible position is inclusive, so the search runs up to last + 1.
        val first = maxOf(feedContainer?.feedAction?.firstVisiblePosition ?: 0, 0)
        val last = feedContainer?.feedAction?.lastVisiblePosition ?: -1
        val updateIndex: Int = updateMatching(first, minOf(last + 1, feedContainer?.dataList?.size ?: 0), true)

        if (updateIndex != -1) {
            // Only a visible match gets updateItem, with the "refreshFooter" payload.
            feedContainer?.feedAction?.updateItem(updateIndex, "refreshFooter")
            return
        }

        // If nothing on screen matched, the whole list is scanned and the item's data is changed
        // without any updateItem call.
        val size = feedContainer?.dataList?.size ?: 0
        updateMatching(0, size, false)
    }

    /**
     * Each element of the list is handled exactly as a single event passed to updateItemsForEvent.
     */
    private fun handleEventList(dataList: MutableList<Any>?) {
        dataList?.let {
            for (data in it) {
                updateItemsForEvent(data)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the subscriber and the linkage that onFeedCreated set up.
        dataChangeListener?.unregister()

        feedContainer?.unregisterLinkage()
    }

}
