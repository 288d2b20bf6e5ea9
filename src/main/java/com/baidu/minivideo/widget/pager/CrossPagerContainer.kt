/*
 * Hosts a pager of pages fed by a PageLoader, with a footer page at the end and loading, error and
 * empty views stacked in the same FrameLayout. The loader reports each item through onDataLoaded,
 * which turns it into a ContainerModel with the SecondaryPagerFactory and queues it in
 * pendingItems. onHasMore then commits the queued batch into crossDatas according to the request
 * type and notifies the adapter, and onCompleted clears the queue. The adapter builds holders from
 * pageTemplateRegistry, and page selection switches holders off and on and asks for more data near
 * the end. showOnlyView keeps at most one of the state views and the pager visible.
 */
package com.baidu.minivideo.widget.pager

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.minivideo.widget.container.PageContainer
import com.baidu.minivideo.widget.pager.secondary.ContainerModel
import com.baidu.minivideo.widget.pager.secondary.FooterAdapter
import com.baidu.minivideo.widget.pager.secondary.FooterHolder
import com.baidu.minivideo.widget.pager.secondary.HolderCreator
import com.baidu.minivideo.widget.pager.secondary.SecondaryPagerFactory
import com.baidu.minivideo.widget.pager.secondary.SecondaryPagerFactory.SecondaryContainerHolder
import com.baidu.minivideo.widget.pager.secondary.SelectableItem
import com.baidu.minivideo.widget.pager.secondary.ViewCreator
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class CrossPagerContainer : FrameLayout, PageLoader.Listener {


    /**
     * Ends a batch by dropping the items queued since the last batch, so onHasMore must run before
     * this for them to be shown.
     */
    override fun onCompleted(type: Int) {
        pendingItems.clear()
    }

    /**
     * Commits the batch queued by onDataLoaded. With nothing queued and hasMore false, the request
     * is handled as an error. With nothing queued but hasMore true, the pager is still shown and
     * nothing is added. INIT appends to the current pages, REFRESH replaces them, and LOAD_MORE
     * appends and notifies only the inserted range.
     */
    override fun onHasMore(type: Int, hasMore: Boolean) {
        // Stored first because the footer rebind below reads hasMore.
        this.hasMore = hasMore
        if (!this.hasMore) {
            // The footer, at the page count before this batch, rebinds to show that nothing more
            // follows; a batch inserted below moves it down.
            pageContainer.adapter?.notifyItemChanged(crossDatas.pages.size)
        }
        if (pendingItems.isEmpty() && !hasMore) {
            onError(type, "")
            return
        }

        showOnlyView(pageContainer)
        when (type) {
            INIT -> {
                crossDatas.pages.addAll(pendingItems)
                pageContainer.adapter?.notifyDataSetChanged()
            }
            REFRESH -> {
                crossDatas.pages.clear()
                crossDatas.pages.addAll(pendingItems)
                pageContainer.adapter?.notifyDataSetChanged()
            }
            LOAD_MORE -> {
                // front is the page count before appending, which is also where the footer sat:
                // with 5 pages and 3 queued, positions 5 to 7 are inserted and the footer moves
                // from 5 to 8.
                val front = this@CrossPagerContainer.crossDatas.pages.size
                crossDatas.pages.addAll(pendingItems)
                pageContainer.adapter?.notifyItemRangeInserted(front, pendingItems.size)
            }
        }
    }

    override fun onDataLoaded(data: Any?) {
        // Relies on the SecondaryPagerFactory installed by the pageTemplateRegistry setter.
        // Models that are not ContainerModel are dropped.
        val factory = pageTemplateRegistry.get(SECONDARY_PAGER_TEMPLATE) as SecondaryPagerFactory
        val pageModel = factory.createPageModel(data)
        if (pageModel is ContainerModel) {
            // Each model gets the shared secondaryControl, so its inner pager can query and toggle
            // this outer pager's scrolling.
            pageModel.verticalScrollable = secondaryControl
            pendingItems.add(pageModel)
        }
    }

    /**
     * With no pages yet, the error view replaces everything, or nothing happens if no error view
     * is set. Once pages exist, only a failed REFRESH gives feedback, as a toast, and the pages
     * already shown stay.
     */
    override fun onError(type: Int, message: String) {
        if (crossDatas.getCount() == 0) {
            showOnlyView(errorView ?: return)
        } else if (type == REFRESH) { // show when refresh
            ToastUtil.showText("网络似乎不给力")
        }
    }

    /**
     * Any message, whatever its type, text or value, shows the empty view; without an empty view
     * it does nothing.
     */
    override fun onMessage(type: Int, text: String, value: Int) {
        showOnlyView(emptyView ?: return)
    }

    /**
     * Shows the given view and hides the others among loading, error, empty and the pager; a view
     * not among them leaves all of them hidden. State views that were never set are skipped.
     */
    private fun showOnlyView(view: View) {
        loadingView?.visibility = if (view == loadingView) View.VISIBLE else View.GONE
        errorView?.visibility = if (view == errorView) View.VISIBLE else View.GONE
        emptyView?.visibility = if (view == emptyView) View.VISIBLE else View.GONE
        pageContainer.visibility = if (view == pageContainer) View.VISIBLE else View.GONE
    }


    /**
     * Handed to every factory in pageTemplateRegistry through setContainer when a registry is
     * assigned.
     */
    private val pageEventHandler = PagerContainerAccessor(this)

    /**
     * Replaces the PAGE_FOOTER factory, which builds the page the adapter shows after the last
     * page, with one built from the given creator, whose result is cast to PageHolder. Call this
     * after assigning pageTemplateRegistry, because assigning a registry later puts a
     * FooterAdapter back at this key. No setContainer call is made for this factory.
     */
    fun registerPrimaryLoadMore(primaryLoadMoreHolderProvider: HolderCreator) {
        pageTemplateRegistry.put(PAGE_FOOTER, object : PageHolderFactory() {
            override fun createViewHolder(parent: ViewGroup): PageHolder {
                return primaryLoadMoreHolderProvider.createHolder(parent) as PageHolder
            }
        })
    }

    /**
     * Same pattern as registerPrimaryLoadMore, but keyed under PAGE_FOOTER_OUTER, and the
     * creator's view is cast to PageHolder.
     */
    fun registerLoadMore(loadMoreHolderProvider: ViewCreator) {
        pageTemplateRegistry.put(PAGE_FOOTER_OUTER, object : PageHolderFactory() {
            override fun createViewHolder(parent: ViewGroup): PageHolder {
                return loadMoreHolderProvider.createView(parent) as PageHolder
            }
        })
    }

    /**
     * Taken from the loader when dataLoader is assigned; only that setter changes it.
     */
    var secondaryDataLoaderFactory: PageFactory? = null
        private set
    /**
     * Read in onCreateViewHolder and copied into each SecondaryContainerHolder, so holders created
     * before a change keep the old observer.
     */
    var secondaryContainerLifecycleObserver: SecondaryPageListener? = null

    /**
     * Copied into holders at creation in the same way as secondaryContainerLifecycleObserver.
     */
    var secondaryPageHolderLifecycleObserver: PageBinder? = null

    /**
     * Assigning a loading view removes the child tagged as the previous one, adds the new one, and
     * shows it at once, hiding the pages. Assigning null only clears the field and leaves an added
     * view in place.
     */
    var loadingView: View? = null
        set(view) {
            field = view
            if (view == null) {
                return
            }
            val oldView = findViewWithTag<View>(LOADING_VIEW_TAG)
            if (oldView != null) {
                this@CrossPagerContainer.removeView(oldView)
            }
            view.tag = LOADING_VIEW_TAG
            // Index 0 puts the view below pageContainer in drawing order; it is seen only because
            // showOnlyView hides the pager.
            addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            showOnlyView(view)
        }

    /**
     * Added hidden, in the same way as the loading view; onError is what shows it.
     */
    var errorView: View? = null
        set(view) {
            field = view
            if (view == null) {
                return
            }
            val oldView = findViewWithTag<View>(ERROR_VIEW_TAG)
            if (oldView != null) {
                this@CrossPagerContainer.removeView(oldView)
            }
            view.visibility = View.GONE
            view.tag = ERROR_VIEW_TAG
            addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

    /**
     * Added hidden like the error view; onMessage is what shows it.
     */
    var emptyView: View? = null
        set(view) {
            field = view
            if (view == null) {
                return
            }
            var oldView = findViewWithTag<View>(EMPTY_VIEW_TAG)
            if (oldView != null) {
                this@CrossPagerContainer.removeView(oldView)
            }
            view.tag = EMPTY_VIEW_TAG
            view.visibility = View.GONE
            addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

    /**
     * the currently selected position of the outer pager.
     */
    var currentPosition = RecyclerView.NO_POSITION

    /**
     * The wrapped pager; every adapter, scroll and page-change call goes to it.
     */
    private val pageContainer: PageContainer

    /**
     * Committed pages; the adapter shows one item per page, plus the footer.
     */
    val crossDatas: PageStore

    /**
     * Models from onDataLoaded waiting for onHasMore to commit them; onCompleted clears them.
     */
    private val pendingItems: MutableList<ViewType>

    /**
     * page holder factories keyed by view type.
     */
    var pageTemplateRegistry = SparseArray<PageHolderFactory>()
        set(registry) {
            // These three keys are written into the assigned array, replacing any entries the
            // caller put there. The initial empty array never passes through this setter, so the
            // built-in factories exist only after an assignment.
            registry.put(SECONDARY_PAGER_TEMPLATE, SecondaryPagerFactory())

            registry.put(PAGE_FOOTER, FooterAdapter())
            registry.put(PAGE_FOOTER_OUTER, FooterAdapter())

            val count = registry.size()
            // Every factory, the caller's own included, gets the shared pageEventHandler.
            for (i in 0 until count) {
                registry.valueAt(i).setContainer(pageEventHandler)
            }
            field = registry
        }

    /**
     * to set the data loader for grabbing page data.
     */
    var dataLoader: PageLoader? = null
        set(dataLoader) {
            // A null loader is ignored, and the previous one stays in place.
            if (dataLoader == null) return
            // WeakDelegate wraps this container, and the value is read once, when it is passed to
            // setListener on the next line.
            val listener by WeakDelegate { this }
            dataLoader.setListener(listener)
            this@CrossPagerContainer.secondaryDataLoaderFactory = dataLoader.getSecondaryDataLoaderFactory()
            field = dataLoader
            // initialize runs last, after the listener and the secondary factory are in place.
            dataLoader.initialize()
        }

    /**
     * Read when holders are created, so setting it affects only holders built afterwards.
     */
    private var secondaryPageTransformer: PageContainer.PageTransformer? = null

    fun setSecondaryPageTransformer(pageTransformer: PageContainer.PageTransformer) {
        this.secondaryPageTransformer = pageTransformer
    }

    /**
     * Set by onHasMore and passed to the footer as its selected flag; it starts true.
     */
    private var hasMore = true

    /**
     * Shared with every ContainerModel and FooterHolder, so they can query and toggle the outer
     * pager.
     */
    private val secondaryControl = object : VerticalScrollable {
        override fun isScrollEnabled(): Boolean {
            // True unless the current item is the last page or the footer: with 10 pages, item 8
            // gives 9 < 10, true, and item 9 gives 10 < 10, false.
            return pageContainer.currentItem + 1 < crossDatas.getCount()
        }

        override fun getVerticalOffset(): Int {
            return pageContainer.currentItem
        }

        override fun setVerticalScrollEnable(enable: Boolean) {
            pageContainer.setScrollEnable(enable)
        }
    }

    fun setVerticalScrollEnable(enable: Boolean) {
        pageContainer.setScrollEnable(enable)
    }


    /**
     * Creates the pager, the store and the queue, then installs the page-change listener and the
     * adapter. The other two constructors repeat this setup exactly and differ only in what they
     * pass to FrameLayout, so a change here has to be made in all three.
     */
    constructor(context: Context) : super(context) {
        pageContainer = PageContainer(context)
        crossDatas = PageStore()
        pendingItems = mutableListOf()
        addView(pageContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pageContainer.setOffscreenPageLimit(1)
        pageContainer.addOnPageChangeListener(object : PageDirectionListener(1) {
            override fun onPageSelected(position: Int) {
                // The swipe flag is read before endSWipe() is called, so the old and new holders
                // get the value from before that call.
                val hadSwiped = isSwiping
                endSwipe()
                val oldPosition = currentPosition
                // currentPosition is updated even for the footer, before the early return below.
                currentPosition = position
                // Selecting the footer stops here, with no load-more and no switch-off of the
                // previous page.
                if (position >= crossDatas.getCount()) {
                    return
                }

                // Asks for more when one of the last two pages is selected: with 10 pages,
                // positions 8 and 9 satisfy > 7. It asks again on each such selection.
                if (position > crossDatas.getCount() - 3) {
                    dataLoader?.loadMore()
                }

                // The previous page is switched off before the new one is switched on.
                if (oldPosition != RecyclerView.NO_POSITION) {
                    val oldHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(oldPosition)
                    if (oldHolder is PageSwitchHolder) {
                        oldHolder.onSwitchOff(hadSwiped, transitionType)
                    }
                }

                val newHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(currentPosition)

                // When the recycler view has no holder for the new position, switch-on is retried
                // once after 30 ms. That retry reads currentPosition and isSwiping when it runs, so
                // a newer selection made in between is the one switched on.
                if (newHolder == null) {
                    pageContainer.postDelayed(Runnable {
                        val holder = pageContainer.recyclerView.findViewHolderForAdapterPosition(currentPosition)
                        if (holder is PageSwitchHolder) {
                            holder.onSwitchOn(isSwiping, transitionType)
                        }
                    }, 30)
                } else {
                    if (newHolder is PageSwitchHolder) {
                        newHolder.onSwitchOn(hadSwiped, transitionType)
                    }
                }
            }
        })

        pageContainer.setAdapter(object : RecyclerView.Adapter<PageHolder>() {

            // Looks up the factory for the view type. Observers, the outer container and the
            // transformer are copied at creation, so later changes to those properties reach only
            // holders made afterwards.
            override fun onCreateViewHolder(parent: ViewGroup, type: Int): PageHolder {
                val factory = pageTemplateRegistry.get(type)
                val holder = factory.createViewHolder(parent)
                if (holder is SecondaryContainerHolder) {
                    holder.secondaryContainerLifecycleObserver = secondaryContainerLifecycleObserver
                    holder.secondaryPageHolderLifecycleObserver = secondaryPageHolderLifecycleObserver

                    holder.outerContainer = pageContainer
                }

                val secondaryTransformer = secondaryPageTransformer


                if (secondaryTransformer != null && holder is SecondaryContainerHolder) {
                    holder.setPageTransformer(secondaryTransformer)
                }

                // Footers get secondaryControl so they can toggle outer scrolling.
                if (holder is FooterHolder) {
                    holder.setListener(secondaryControl)
                }

                return holder
            }

            override fun onBindViewHolder(pageViewHolder: PageHolder, position: Int) {
                // The position just past the last page is the footer; it is bound to a
                // SelectableItem whose selected flag carries hasMore.
                if (position == crossDatas.getCount()) {
                    val selectableItem = SelectableItem(PAGE_FOOTER)
                    selectableItem.isSelected = hasMore
                    pageViewHolder.bindPage(position, selectableItem)
                } else {
                    pageViewHolder.bindPage(position, crossDatas.getPage(position))
                }
            }

            override fun onViewAttachedToWindow(holder: PageHolder) {
                super.onViewAttachedToWindow(holder)
                holder.onRelease()
            }

            override fun onViewDetachedFromWindow(holder: PageHolder) {
                super.onViewDetachedFromWindow(holder)
                holder.onAttach()
            }

            // There is no footer while there are no pages, so an empty store gives an empty pager.
            // Otherwise one extra item is counted for the footer: 4 pages give 5 items.
            override fun getItemCount(): Int {
                return if (crossDatas.getCount() == 0) {
                    0
                } else crossDatas.getCount() + 1
            }

            // Pages use their model's own type as view type, which is then looked up in
            // pageTemplateRegistry; the footer always uses PAGE_FOOTER.
            override fun getItemViewType(position: Int): Int {
                return if (position == crossDatas.getCount()) {
                    PAGE_FOOTER
                } else {
                    crossDatas.getPage(position).type
                }
            }
        })
    }

    /**
     * Same setup as the one-argument constructor; attrs go only to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        pageContainer = PageContainer(context)
        crossDatas = PageStore()
        pendingItems = mutableListOf()
        addView(pageContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pageContainer.setOffscreenPageLimit(1)
        pageContainer.addOnPageChangeListener(object : PageDirectionListener(1) {
            override fun onPageSelected(position: Int) {
                val hadSwiped = isSwiping
                endSwipe()
                val oldPosition = currentPosition
                currentPosition = position
                if (position >= crossDatas.getCount()) {
                    return
                }

                if (position > crossDatas.getCount() - 3) {
                    dataLoader?.loadMore()
                }

                if (oldPosition != RecyclerView.NO_POSITION) {
                    val oldHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(oldPosition)
                    if (oldHolder is PageSwitchHolder) {
                        oldHolder.onSwitchOff(hadSwiped, transitionType)
                    }
                }

                val newHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(currentPosition)

                if (newHolder == null) {
                    pageContainer.postDelayed(Runnable {
                        val holder = pageContainer.recyclerView.findViewHolderForAdapterPosition(currentPosition)
                        if (holder is PageSwitchHolder) {
                            holder.onSwitchOn(isSwiping, transitionType)
                        }
                    }, 30)
                } else {
                    if (newHolder is PageSwitchHolder) {
                        newHolder.onSwitchOn(hadSwiped, transitionType)
                    }
                }
            }
        })

        pageContainer.setAdapter(object : RecyclerView.Adapter<PageHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, type: Int): PageHolder {
                val factory = pageTemplateRegistry.get(type)
                val holder = factory.createViewHolder(parent)
                if (holder is SecondaryContainerHolder) {
                    holder.secondaryContainerLifecycleObserver = secondaryContainerLifecycleObserver
                    holder.secondaryPageHolderLifecycleObserver = secondaryPageHolderLifecycleObserver

                    holder.outerContainer = pageContainer
                }

                val secondaryTransformer = secondaryPageTransformer


                if (secondaryTransformer != null && holder is SecondaryContainerHolder) {
                    holder.setPageTransformer(secondaryTransformer)
                }

                if (holder is FooterHolder) {
                    holder.setListener(secondaryControl)
                }

                return holder
            }

            override fun onBindViewHolder(pageViewHolder: PageHolder, position: Int) {
                if (position == crossDatas.getCount()) {
                    val selectableItem = SelectableItem(PAGE_FOOTER)
                    selectableItem.isSelected = hasMore
                    pageViewHolder.bindPage(position, selectableItem)
                } else {
                    pageViewHolder.bindPage(position, crossDatas.getPage(position))
                }
            }

            override fun onViewAttachedToWindow(holder: PageHolder) {
                super.onViewAttachedToWindow(holder)
                holder.onRelease()
            }

            override fun onViewDetachedFromWindow(holder: PageHolder) {
                super.onViewDetachedFromWindow(holder)
                holder.onAttach()
            }

            override fun getItemCount(): Int {
                return if (crossDatas.getCount() == 0) {
                    0
                } else crossDatas.getCount() + 1
            }

            override fun getItemViewType(position: Int): Int {
                return if (position == crossDatas.getCount()) {
                    PAGE_FOOTER
                } else {
                    crossDatas.getPage(position).type
                }
            }
        })
    }

    /**
     * Same setup as the one-argument constructor; attrs and defStyleAttr go only to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        pageContainer = PageContainer(context)
        crossDatas = PageStore()
        pendingItems = mutableListOf()
        addView(pageContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pageContainer.setOffscreenPageLimit(1)
        pageContainer.addOnPageChangeListener(object : PageDirectionListener(1) {
            override fun onPageSelected(position: Int) {
                val hadSwiped = isSwiping
                endSwipe()
                val oldPosition = currentPosition
                currentPosition = position
                if (position >= crossDatas.getCount()) {
                    return
                }

                if (position > crossDatas.getCount() - 3) {
                    dataLoader?.loadMore()
                }

                if (oldPosition != RecyclerView.NO_POSITION) {
                    val oldHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(oldPosition)
                    if (oldHolder is PageSwitchHolder) {
                        oldHolder.onSwitchOff(hadSwiped, transitionType)
                    }
                }

                val newHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(currentPosition)

                if (newHolder == null) {
                    pageContainer.postDelayed(Runnable {
                        val holder = pageContainer.recyclerView.findViewHolderForAdapterPosition(currentPosition)
                        if (holder is PageSwitchHolder) {
                            holder.onSwitchOn(isSwiping, transitionType)
                        }
                    }, 30)
                } else {
                    if (newHolder is PageSwitchHolder) {
                        newHolder.onSwitchOn(hadSwiped, transitionType)
                    }
                }
            }
        })

        pageContainer.setAdapter(object : RecyclerView.Adapter<PageHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, type: Int): PageHolder {
                val factory = pageTemplateRegistry.get(type)
                val holder = factory.createViewHolder(parent)
                if (holder is SecondaryContainerHolder) {
                    holder.secondaryContainerLifecycleObserver = secondaryContainerLifecycleObserver
                    holder.secondaryPageHolderLifecycleObserver = secondaryPageHolderLifecycleObserver

                    holder.outerContainer = pageContainer
                }

                val secondaryTransformer = secondaryPageTransformer


                if (secondaryTransformer != null && holder is SecondaryContainerHolder) {
                    holder.setPageTransformer(secondaryTransformer)
                }

                if (holder is FooterHolder) {
                    holder.setListener(secondaryControl)
                }

                return holder
            }

            override fun onBindViewHolder(pageViewHolder: PageHolder, position: Int) {
                if (position == crossDatas.getCount()) {
                    val selectableItem = SelectableItem(PAGE_FOOTER)
                    selectableItem.isSelected = hasMore
                    pageViewHolder.bindPage(position, selectableItem)
                } else {
                    pageViewHolder.bindPage(position, crossDatas.getPage(position))
                }
            }

            override fun onViewAttachedToWindow(holder: PageHolder) {
                super.onViewAttachedToWindow(holder)
                holder.onRelease()
            }

            override fun onViewDetachedFromWindow(holder: PageHolder) {
                super.onViewDetachedFromWindow(holder)
                holder.onAttach()
            }

            override fun getItemCount(): Int {
                return if (crossDatas.getCount() == 0) {
                    0
                } else crossDatas.getCount() + 1
            }

            override fun getItemViewType(position: Int): Int {
                return if (position == crossDatas.getCount()) {
                    PAGE_FOOTER
                } else {
                    crossDatas.getPage(position).type
                }
            }
        })
    }


    fun setCurrentPrimaryItem(item: Int) {
        pageContainer.setCurrentItem(item)
    }

    fun scrollToPosition(primaryIndex: Int, secondaryIndex: Int) {
        // The secondary index is recorded only on a page already held in crossDatas. The outer
        // scroll runs whatever the indexes are.
        if (primaryIndex >= 0 && secondaryIndex >= 0 && primaryIndex < crossDatas.getCount()) {
            val pageSet = crossDatas.getPage(primaryIndex)
            if (pageSet is ContainerModel) {
                pageSet.index = secondaryIndex
            }
        }

        pageContainer.setCurrentItem(primaryIndex, false)
    }

    /**
     * Returns the pager's current item rather than currentPosition, which changes only when
     * onPageSelected runs or a caller sets it.
     */
    fun getCurrentPrimaryItem(): Int {
        return pageContainer.currentItem
    }

    /**
     * Returns null when the current item is the footer or a page that is not a ContainerModel;
     * otherwise returns that model's action linkage.
     */
    fun getCurrentSecondaryContainerActionLinkage(): SecondaryPageListener2? {
        val position = pageContainer.currentItem

        if (position >= crossDatas.pages.size) {
            return null
        }

        val viewType = crossDatas.getPage(position)

        if (viewType is ContainerModel) {
            return viewType.getActionLinkage()
        } else {
            return null
        }
    }

    /**
     * delegate that only keeps a weak reference to the value created by [initializer].
     */
    class WeakDelegate<T> constructor(initializer: () -> T? = { null }) {

        // initializer runs once, here, at construction. getValue returns null once the referent is
        // collected, or when the default initializer is used.
        private var referent: WeakReference<T> = WeakReference<T>(initializer())

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            return referent.get()
        }
    }

    companion object {
        /**
         * Negative keys are reserved in pageTemplateRegistry for the built-in factories; a page
         * whose type equals one of them is built by that factory.
         */
        private const val SECONDARY_PAGER_TEMPLATE = -1
        private const val PAGE_FOOTER = -2
        private const val PAGE_FOOTER_OUTER = -3

        /**
         * Request types passed to the PageLoader.Listener callbacks: onHasMore branches on them,
         * and onError treats REFRESH differently.
         */
        private const val INIT = 0
        private const val REFRESH = 1
        private const val LOAD_MORE = 2

        /**
         * Tags used to find and remove a previously set state view when a new one is assigned.
         */
        private const val LOADING_VIEW_TAG = "loading_view"
        private const val ERROR_VIEW_TAG = "error_view"
        private const val EMPTY_VIEW_TAG = "empty_view"
    }

}
