/*
 * Shows a horizontally scrolling list of pages on the detail screen, bound through bind() to a
 * PlaybackStore, a ContainerModel and the current episode. A PageModelProvider backs the list.
 * setPager keeps pagerListener registered on the current provider only, so its refresh, insert and
 * error callbacks drive the adapter. When the view becomes visible it starts a stay-time flow and
 * logs a display event. If the list is empty, it either reuses the store's linear data source or
 * builds a new one and starts loading. Scrolling to either edge asks the provider for the previous
 * or next page, and an item click either re-syncs the data source or moves the shared pager.
 */
package com.baidu.drama.app.detail.view.selector

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.drama.Application
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.playrecord.PlaybackStore
import com.baidu.drama.app.home.container.PageView
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter
import com.baidu.drama.infrastructure.adapter.BaseViewHolder
import com.baidu.drama.infrastructure.adapter.listener.ItemClickListener
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.utils.UnitUtils
import com.baidu.minivideo.widget.pager.DataLoader
import com.baidu.minivideo.widget.pager.PageDataSource
import com.baidu.minivideo.widget.pager.PageModelProvider
import com.baidu.minivideo.widget.pager.PageStore
import com.baidu.minivideo.widget.pager.PagerController
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel
import com.baidu.ubc.Flow
import common.log.LogEvent
import common.log.LogParams
import common.log.UbcLog

/**
 * 横向滑动的页面容器
 */
abstract class HorizontalListPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), PageView {
    //页面日志provider
    var logProvider: PageInfoProvider? = null
    private val recyclerView: RecyclerView
    private val errorView: ErrorView

    private var secondaryActionLinkage: PagerController? = null
    private var adapter: BaseRecyclerAdapter<ViewType>? = null
    /**
     * This is non-null only while a stay-time flow is open: startStayTimeLog sets it and
     * stopStayTimeLog clears it.
     */
    private var stayTimeFlow: Flow? = null

    //当前视频
    var currentVideoDetailEntity: EpisodeDetail? = null

    //当前展示的内容
    private var pager: PageModelProvider? = null

    //获取更多的页面的能力
    private var pagerProvider: ContainerModel? = null

    private var detailController: PlaybackStore? = null
    /**
     * Registered on whichever provider setPager holds. Both insert callbacks map to
     * notifyItemRangeInserted, and a refresh redraws the whole list.
     */
    private val pagerListener: PageModelProvider.ProviderListener =
        object : PageModelProvider.ProviderListener {
            override fun onRefreshed() {
                adapter?.notifyDataSetChanged()
            }

            override fun onInserted(start: Int, size: Int) {
                insertRange(start, size)
            }

            override fun onRangeInserted(start: Int, size: Int) {
                insertRange(start, size)
            }

            override fun onError(errno: Int, message: String) {
                // The error view appears only while the list is empty, so an error that arrives
                // after items are shown leaves them visible.
                if ((adapter?.itemCount ?: 0) == 0) {
                    errorView.visibility = View.VISIBLE
                }
            }

            private fun insertRange(start: Int, size: Int) {
                adapter?.notifyItemRangeInserted(start, size)
            }
        }

    /**
     * 绑定要显示的内容
     *
     * @param logProvider             页面信息提供器
     * @param controller              可以打开详情的管理器
     * @param dataProvider            数据存储容器
     * @param currentVideoDetailEntity 要开启的视频的基本信息
     */
    fun bind(
        logProvider: PageInfoProvider?,
        controller: PlaybackStore?,
        dataProvider: ContainerModel?,
        currentVideoDetailEntity: EpisodeDetail?
    ) {
        this.logProvider = logProvider
        detailController = controller //引用一份
        pagerProvider = dataProvider //引用一份
        secondaryActionLinkage = pagerProvider?.pagerController
        this.currentVideoDetailEntity = currentVideoDetailEntity
        // The adapter is built here only when the store's video type matches this page's type.
        // Otherwise the list stays empty until setVisible fills it.
        if (controller?.videoType == bindVideoType) {
            setPager(dataProvider?.pageModelProvider)
            val adapter = createAdapter()
            initAdapterListeners(adapter)
            adapter.setItems(dataProvider?.pageModelProvider?.pageModels)
            setAdapter(adapter)
        }
    }

    override fun onResume() {}
    override fun onPause() {}
    override fun onDestroy() {}
    override fun setVisible(isVisible: Boolean) {
        // Hiding only closes the stay-time flow; the adapter and pager stay bound.
        if (!isVisible) {
            stopStayTimeLog()
            return
        }
        startStayTimeLog()
        logEpisodePanelClick()

        //重新显示时，如果已经存在列表数据，直接重刷现有数据，避免闪动
        val adapter = this.adapter
        // When items already exist they are redrawn rather than rebuilt, so the data source is not
        // touched and no loading starts.
        if (adapter != null && adapter.itemCount > 0) {
            adapter.notifyDataSetChanged()
            return
        }
        errorView.visibility = View.GONE

        val detailController = this.detailController
        if (detailController != null && currentVideoDetailEntity != null && pagerProvider != null) {
            //检测是否需要重新绑定pager
            val dataSource = detailController.linearContainerDataSource
            // If the store already holds a data source with at least one page model, it is reused,
            // so reopening the panel shows the loaded pages without a new request.
            if (PagesNonEmptyChecker.hasPages(dataSource)) {
                setPager(dataSource?.provider)
                val adapter = createAdapter()
                initAdapterListeners(adapter)
                adapter.setItems(pager?.pageModels)
                setAdapter(adapter)
            } else {
                //初始化分页数据加载工厂
                val pagerFactory = createPagerFactory()
                // The new source starts at position 0 and is saved on the store, so the next
                // setVisible call and the click handler find it.
                val ds = PageDataSource(PageStore.LinkedPageStore(), pagerFactory, 0)
                setPager(ds.provider)
                detailController.linearContainerDataSource = ds
                val adapter = createAdapter()
                initAdapterListeners(adapter)
                adapter.setItems(ds.provider?.pageModels)
                setAdapter(adapter)
                // Loading starts last, after setPager has registered the listener and the adapter
                // holds the provider's list, so the inserted pages reach the list.
                pagerFactory.startOnce()
            }
        }
    }

    override fun onVisible() {}
    override fun dispatchKey(event: KeyEvent): Boolean {
        return false
    }

    /**
     * 面板日志打点
     */
    private fun logEpisodePanelClick() {
        val params = LogParams.create().withLoc(getPanelPageName(bindVideoType))
            .withDramaId(currentVideoDetailEntity?.dramaInfo?.dramaId)
        // The episode id is added only for EPISODE videos. The loc is "panel_trivia" for PERIPHERY
        // and "panel" for every other type.
        if (currentVideoDetailEntity?.getVideoType() == VideoType.EPISODE) {
            params.withEpisodeId(currentVideoDetailEntity?.watchInfo?.episodeId)
        }
        params.withVid(currentVideoDetailEntity?.videoInfo?.vid)
        LogEventBuilder.create(logProvider).asDisplay()
            .withValue("episode_panel")
            .withExtra(params)
            .send("1207")
    }

    private fun getPanelPageName(type: VideoType): String {
        return when (type) {
            VideoType.PERIPHERY -> "panel_trivia"
            else -> "panel"
        }
    }

    /**
     * Redraws all items, then jumps to position; does nothing when no adapter is set.
     */
    fun refreshAndScrollTo(position: Int) {
        //刷新数据列表
        val adapter = this.adapter
        if (adapter != null) {
            adapter.notifyDataSetChanged()
            //重定位
            scrollToPosition(position)
        }
    }

    abstract val bindVideoType: VideoType

    /**
     * 创建一个数据列表
     */
    abstract fun createAdapter(): BaseRecyclerAdapter<ViewType>

    /**
     * 创建一个页面提供器
     */
    abstract fun createPagerFactory(): DataLoader
    /**
     * The same adapter goes into the field and onto the RecyclerView; passing null clears both.
     */
    open fun setAdapter(adapter: BaseRecyclerAdapter<ViewType>?) {
        this.adapter = adapter
        recyclerView.adapter = this.adapter
    }

    /**
     * 滚动到播放记录中最后播放的剧集
     */
    fun scrollToCurrentEpisode() {
        // Does nothing without an adapter or a store.
        val adapter = this.adapter ?: return
        val controller = detailController ?: return
        //查找对应的position
        val record = controller.playRecord
        // Scans linearly for the first EpisodeDetail whose episode id equals the record's last
        // episode id, skipping items of other types. TextUtils.equals also counts two nulls as
        // equal.
        for (i in 0 until adapter.itemCount) {
            val model = adapter.getItem(i)
            if (model is EpisodeDetail) {
                val watchInfo = model.watchInfo
                if (TextUtils.equals(watchInfo?.episodeId, record?.lastEpisodeId)) {
                    scrollToPosition(i)
                    break
                }
            }
        }
        // This redraw runs whether or not a match was found.
        adapter.notifyDataSetChanged()
    }

    /**
     * 跳转到指定的index处。
     *
     * @param index 显示位置
     */
    fun scrollToPosition(index: Int) {
        recyclerView.scrollToPosition(index)
    }

    /**
     * 跳转到当前所选页面所在的位置。
     */
    fun scrollToSelectedPage() {
        val dataSource = detailController?.linearContainerDataSource
        // Position 0 is skipped, so a list that is at its start is not scrolled.
        if (dataSource != null && dataSource.position > 0) {
            scrollToPosition(dataSource.position)
        }
    }

    /**
     * 更新当前视频的数据
     *
     * @param videoDetailEntity
     */
    fun updateVideoDetailEntity(videoDetailEntity: EpisodeDetail) {
        currentVideoDetailEntity = videoDetailEntity
    }

    /**
     * Unbinds the list: the pager no longer notifies this page, and the items and error view go.
     */
    fun reset() {
        // Unlike clearAdapter, this also detaches the listener, so later provider events no longer
        // reach this view.
        pager?.removeListener(pagerListener)
        pager = null
        errorView.visibility = View.GONE
        setAdapter(null)
    }

    private fun setPager(pager: PageModelProvider?) {
        // The previous provider stops notifying this view before the new one is stored.
        this.pager?.removeListener(pagerListener)
        this.pager = pager
        // Removing before adding keeps the listener registered only once when the same provider is
        // set again.
        pager?.removeListener(pagerListener)
        pager?.addListener(pagerListener)
    }

    /**
     * 加载更多的结果
     */
    fun scrollToPreviousPage() {
        pager?.loadPrevious()
    }

    /**
     * 加载更多的结果
     */
    fun scrollToNextPage() {
        pager?.loadNext()
    }

    /**
     * 当前是否在滚动
     */
    val isScrolling: Boolean
        get() = pager?.isLoading ?: false

    /**
     * 如果详情数据有切换Pages数据列表时，重新绑定
     */
    fun rebindPagerIfChanged() {
        val control = detailController
        // The pager is switched to the provider of the store's current linear data source only
        // when the store's type differs from this page's type.
        if (control != null && control.videoType != bindVideoType) {
            val currentDataSource = control.linearContainerDataSource
            setPager(currentDataSource?.provider)
        }
    }

    /**
     * 初始化item的监听，点击响应根据当前列表的类型确定
     *
     * @param adapter 新创建的数据列表
     */
    private fun initAdapterListeners(adapter: BaseRecyclerAdapter<ViewType>) {
        adapter.setViewHolderListener(object : BaseRecyclerAdapter.ViewHolderListener {
            override fun onCreate(holder: BaseViewHolder<*>, parent: ViewGroup, viewType: Int) {
                // Each holder the adapter creates gets the log provider, store, pager controller
                // and container model this view holds when the holder is created.
                if (holder is DetailItemHolder<*>) {
                    val holder = holder as DetailItemHolder<*>
                    holder.logProvider = logProvider
                    //共享点击响应
                    holder.setItemClickListener(detailController)
                    holder.secondaryActionLinkage = secondaryActionLinkage
                    holder.pagerProvider = pagerProvider
                }
            }

            override fun onBind(holder: BaseViewHolder<*>, position: Int, data: Any?) {}
        })
        adapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(v: View, holder: BaseViewHolder<Any>, position: Int) {
                val controller = detailController
                // A null store also takes this branch and returns at the elvis.
                if (controller?.videoType != bindVideoType) {
                    val ds = controller?.linearContainerDataSource ?: return
                    // Records the tapped index. transformItem then returns the source the detail
                    // screen uses, which replaces the store's source, and the listener moves to
                    // the container's current provider.
                    ds.position = position
                    //同步pager数据
                    val updateDs = pagerProvider?.pagerController?.transformItem(ds)
                    //同步详情页面使用的
                    controller?.linearContainerDataSource = updateDs
                    //同步pager使用的
                    setPager(pagerProvider?.pageModelProvider)
                } else {
                    if (controller != null) { //选中选集时，开启打点日志标记
                        // Marks how the video switch happened before the shared pager moves: 5 for
                        // PERIPHERY pages and 4 for every other type.
                        controller.videoSwitchType =
                            if (bindVideoType == VideoType.PERIPHERY) 5 else 4
                    }
                    secondaryActionLinkage?.setCurrentItem(position)
                }
            }
        })
    }

    /**
     * 解除绑定所有的数据，用于重置状态，达到清空列表状态
     */
    fun clearAdapter() {
        setAdapter(null)
    }

    open fun startStayTimeLog() {
        // Returns early while a flow is open, so repeated setVisible(true) calls do not start a
        // second flow.
        if (stayTimeFlow != null) return
        val event = LogEvent()
        event.type = "notice"
        event.value = "panel_staytime"
        event.page = logProvider?.page
        val dramaId: String = currentVideoDetailEntity?.dramaInfo?.dramaId ?: ""
        val params = LogParams.create().withDramaId(dramaId)
            .withVid(currentVideoDetailEntity?.videoInfo?.vid).withLoc(
                getPanelPageName(bindVideoType))
        if (currentVideoDetailEntity?.getVideoType() == VideoType.EPISODE) {
            params.withEpisodeId(currentVideoDetailEntity?.watchInfo?.episodeId)
        }
        event.ext = params.toJson()
        // The flow's event carries the same loc, drama id, video id and, for EPISODE videos,
        // episode id as the display log.
        stayTimeFlow = UbcLog.beginFlow("1215", event)
    }

    open fun stopStayTimeLog() {
        val flow = stayTimeFlow
        // Clearing the field lets the next startStayTimeLog call begin a fresh flow.
        if (flow != null) UbcLog.endFlow(flow)
        stayTimeFlow = null
    }

    init {
        //构建横向的数据显示列表
        recyclerView = RecyclerView(context)
        val manager = LinearLayoutManager(Application.getInstance())
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = manager
        //首项以外左侧留间距，末项右侧留间距
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val layoutManager = parent.layoutManager ?: return
                val adapter = parent.adapter ?: return
                val position = layoutManager.getPosition(view)
                // Every item but the first gets a 4dp left gap, and only the last gets a 4dp right
                // gap. With three items, positions 0, 1 and 2 get left gaps of 0, 4 and 4dp and
                // right gaps of 0, 0 and 4dp.
                val lastIndex = adapter.itemCount - 1
                outRect.left = UnitUtils.dip2px(Application.getInstance(),
                    if (position == 0) 0f else 4f)
                outRect.right = UnitUtils.dip2px(Application.getInstance(),
                    if (position == lastIndex) 4f else 0f)
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // No request is made while the provider is still loading. A leftward scroll with
                // no room left loads the previous page, and a rightward scroll at the end loads
                // the next.
                if (!isScrolling) {
                    if (dx < 0 && !recyclerView.canScrollHorizontally(-1)) {
                        scrollToPreviousPage()
                    } else if (dx > 0 && !recyclerView.canScrollHorizontally(1)) {
                        scrollToNextPage()
                    }
                }
            }
        })
        // The list is 154dp tall and pinned to the bottom with a 12dp bottom margin, and the
        // container has 12dp of padding on the left.
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 154.0f))
        layoutParams.bottomMargin = DisplayUtils.dip2px(context, 12F)
        setPadding(DisplayUtils.dip2px(context, 12.0f), 0, 0, 0)
        layoutParams.gravity = Gravity.BOTTOM
        addView(recyclerView, layoutParams)
        errorView = ErrorView(context)
        errorView.visibility = View.GONE
        // The error view is added after the list and fills the whole view, so when shown it covers
        // the list.
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT))
    }
}
