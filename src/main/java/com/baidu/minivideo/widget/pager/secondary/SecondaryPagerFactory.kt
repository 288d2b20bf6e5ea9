/*
 * Builds a horizontal secondary pager that sits inside one page of an outer pager.
 * createViewHolder wraps a SecondaryPageContainer in a SecondaryContainerHolder, and
 * createPageModel turns raw data into a ContainerModel with its own DataLoader. When the outer
 * pager binds that holder, bindPage stores the model, installs a PagerController that drives the
 * inner PageContainer, and attaches a SecondaryPageAdapter that maps the model's linear data, plus
 * an optional footer, to holders built from the container's page templates. Inner page selection
 * is debounced into a 60 ms runnable, and onSwitchOn/onSwitchOff pass outer-pager switches to the
 * inner current page.
 */
package com.baidu.minivideo.widget.pager.secondary

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baidu.minivideo.widget.container.PageContainer
import com.baidu.minivideo.widget.pager.BindablePageHolder
import com.baidu.minivideo.widget.pager.DataLoader
import com.baidu.minivideo.widget.pager.PageBinder
import com.baidu.minivideo.widget.pager.PageDataSource
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PageHolderFactory
import com.baidu.minivideo.widget.pager.PageSwitchHolder
import com.baidu.minivideo.widget.pager.PagerController
import com.baidu.minivideo.widget.pager.PagerState
import com.baidu.minivideo.widget.pager.SecondaryPageContainer
import com.baidu.minivideo.widget.pager.SecondaryPageListener
import com.baidu.minivideo.widget.pager.PageDirectionListener
import com.baidu.minivideo.widget.pager.ValueHolder
import com.baidu.minivideo.widget.pager.ViewType

class SecondaryPagerFactory : PageHolderFactory() {

    override fun createViewHolder(parent: ViewGroup): PageHolder {
        val context = parent.context

        val container = SecondaryPageContainer(context)

        return SecondaryContainerHolder(container)
    }

    /**
     * Needs `container` and its secondaryDataLoaderFactory, and throws if either is missing. The
     * data is wrapped in a ValueHolder so the loader factory can report a start index; -1 means
     * none, and model.index keeps its default. For example, if the factory sets wrapper.index to
     * 4, model.index becomes 4, and bindPage later jumps straight to page 4 without animation.
     */
    fun createPageModel(data: Any?): ViewType {
        val action = this.container ?: throw Exception("没有PageAction")
        val dataLoaderFactory = action.secondaryDataLoaderFactory ?: throw Exception("没有SecondaryDataLoaderFactory")

        val wrapper = ValueHolder(data)
        val dataLoader = dataLoaderFactory.createPage(wrapper)

        val model = ContainerModel(action, dataLoader)

        if (wrapper.index != -1) {
            model.index = wrapper.index
        }

        return model
    }

    /**
     * Holds one inner pager for one outer page; bindPage must run before the controller,
     * preloading or switch callbacks can do anything with a model.
     */
    inner class SecondaryContainerHolder(private val root: SecondaryPageContainer) : PageSwitchHolder(root) {

        val pageContainer: PageContainer = root.pageContainer

        /**
         * selectedHolder and selectedPage remember the last selection, so the debounced handler
         * can tell when the same holder and page are selected again.
         */
        private var selectedHolder: PageHolder? = null
        private var selectedPage: ViewType? = null

        /**
         * Set by onSwitchOn when the current inner holder is not laid out yet; the next debounced
         * selection reads it and then clears it.
         */
        private var selectedInfo: ScrollState? = null

        /**
         * Assigned from outside; a debounced selection goes ahead only when model.position equals
         * this container's currentItem.
         */
        var outerContainer: PageContainer? = null

        private var currentModel: ContainerModel? = null

        private var containerObserver: SecondaryPageListener? = null
        private var pageHolderObserver: PageBinder? = null


        /**
         * The one pending selection; each new onPageSelected cancels it before posting a new one.
         */
        private var pendingRunnable: Runnable? = null

        init {
            pageContainer.orientation = 0
            pageContainer.offscreenPageLimit = 1

            pageContainer.smoothScrollSpeed = 70

            pageContainer.addOnPageChangeListener(object : PageDirectionListener(0) {
                override fun onPageSelected(position: Int) {
                    // Cancelling first means a quick run of selections fires only the last one, 60
                    // ms after it arrives.
                    pageContainer.removeCallbacks(pendingRunnable)
                    pendingRunnable = Runnable {
                        // lastState, isSwiping and transitionType are read before endSwipe() and
                        // before currentPosition is overwritten, so they describe the swipe that
                        // led here.
                        val lastState = model?.currentPosition ?: -1
                        var byUser = isSwiping

                        val transition = transitionType

                        endSwipe()

                        // currentPosition is updated even if the checks below return early, so the
                        // model tracks the inner position while this page is not the outer pager's
                        // current item.
                        model?.currentPosition = position

                        val index = model?.position
                        if (index != outerContainer?.currentItem)
                            return@Runnable

                        // Selecting the same position again does nothing; transformItem sets
                        // currentPosition to -1 so that its own follow-up selection always passes
                        // this check.
                        if (lastState === position) {
                            return@Runnable
                        }

                        val selectedHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(position)

                        if (selectedHolder is PageHolder) {

                            var swipeOrientation: Int

                            val scrollInfo = PagerState.ScrollInfo()
                            scrollInfo.transitionType = transition

                            // orientation: 0 = not by user, 1 = by user, 2 = no pending switch info
                            if (this@SecondaryContainerHolder.selectedInfo != null) {
                                // A pending switch from onSwitchOn overrides the swipe flag: after
                                // a user switch on the outer pager, orientation becomes 1 and
                                // isSettling becomes true, even if no inner swipe took place.
                                byUser = this@SecondaryContainerHolder.selectedInfo!!.scrolledByUser

                                swipeOrientation = if (!byUser) 0 else 1

                                scrollInfo.orientation = swipeOrientation
                            } else {
                                scrollInfo.orientation = 2
                            }

                            scrollInfo.isSettling = byUser

                            // page stays null at the footer position, where position equals count.
                            var page: ViewType? = null
                            val count = model?.linearData?.count ?: 0
                            if (position < count) {
                                page = model?.linearData!!.getPage(position)
                            }

                            // isDragging marks a repeat selection of the same holder and page; in
                            // that case the old holder is not switched off and no preload is
                            // started.
                            if (selectedHolder == this@SecondaryContainerHolder.selectedHolder && selectedPage == page) {
                                scrollInfo.isDragging = true
                            }

                            // The previously selected holder is switched off with a LayoutState
                            // that copies the new selection's transition, user flag and
                            // orientation.
                            if (!scrollInfo.isDragging && this@SecondaryContainerHolder.selectedHolder != null) {
                                val state = PagerState.LayoutState()
                                state.transitionType = transition
                                state.isEnabled = scrollInfo.isSettling
                                state.orientation = scrollInfo.orientation

                                this@SecondaryContainerHolder.selectedHolder?.onSwitched(state)

                                pageHolderObserver?.bindPageState(this@SecondaryContainerHolder.selectedHolder!!, state)
                            }

                            Log.e("PagerLog", "horizontal onPageSelected: pos:" + position +",last: " + lastState+ ",orientation:" + scrollInfo.orientation + ",scrollByUser:" + scrollInfo.isSettling+ ", isRepeatSelected：" + scrollInfo.isDragging)
                            selectedHolder.onSelected(scrollInfo)

                            // The new holder and page are stored only after onSelected, so the
                            // repeat check above compares against the previous selection.
                            this@SecondaryContainerHolder.selectedPage = page
                            this@SecondaryContainerHolder.selectedHolder = selectedHolder

                            val bindingModel = model
                            if (bindingModel != null) {
                                val currentCount = bindingModel.linearData.count
                                val currentPosition = bindingModel.currentPosition

                                pageHolderObserver?.bindPageWithState(outerContainer?.currentItem ?: 0, position, scrollInfo, bindingModel, selectedHolder, page)

                                if (!scrollInfo.isDragging) {
                                    preloadPages(currentCount, currentPosition, bindingModel.dataLoader)
                                }
                            }

                        }

                        // Cleared only when the run gets this far; the early returns above leave a
                        // pending switch for a later selection.
                        this@SecondaryContainerHolder.selectedInfo = null
                    }
                    pageContainer.postDelayed(pendingRunnable, 60L)
                }
            })
        }

        val model: ContainerModel?
            get() = currentModel

        /**
         * Setting an observer calls onContainerCreated at once, and does so again each time an
         * observer is set.
         */
        var secondaryContainerLifecycleObserver: SecondaryPageListener?
            get() = containerObserver
            set(observer) {
                containerObserver = observer
                observer?.onContainerCreated(root)
            }

        var secondaryPageHolderLifecycleObserver: PageBinder?
            get() = pageHolderObserver
            set(pageHolderObserver) {
                this.pageHolderObserver = pageHolderObserver
            }

        /**
         * Null when there is no model or its provider is not a ModelListener.
         */
        private val pageModelProvider: ContainerModel.ModelListener?
            get() = currentModel?.pageModelProvider as? ContainerModel.ModelListener

        fun setPageTransformer(pageTransformer: PageContainer.PageTransformer) {
            pageContainer.pageTransformer = pageTransformer
        }

        /**
         * Loads depend on where the current position sits. With count 0 or 1 the loader gets
         * startOnce. With count 10, position 8 is above 7, so loadNext runs if allowed, and
         * position 1 is below 3, so loadPrevious runs. Next is tried before previous: with count 4
         * and position 2, both tests hold, and loadNext wins when it is allowed.
         */
        private fun preloadPages(count: Int, currentPosition: Int, dataLoader: DataLoader) {
            if (count <= 1) {

                dataLoader.startOnce()

            } else if (currentPosition > count - 3 && dataLoader.canLoadNext()) {

                dataLoader.loadNext()

            } else if (currentPosition < 3 && dataLoader.canLoadPrevious()) {

                dataLoader.loadPrevious()
            }
        }

        /**
         * Empty, because inner pages receive selection through onSwitchOn and the debounced
         * handler, not through this holder's own onSelected.
         */
        override fun onSelected(selectedInfo: PagerState.ScrollInfo) {}

        /**
         * The controller below captures this local model for page counts, while transformItem and
         * addItemListener read currentModel when they run.
         */
        override fun bindPage(position: Int, model: ViewType) {
            Log.e("PagerLog", "vertical bind: pos:" + position)
            val model = model as ContainerModel
            currentModel = model

            model.position = position
            model.setController(object : PagerController() {

                override fun setCurrentItem(item: Int) {
                    pageContainer.setCurrentItem(item, false)
                }

                // True while a page follows the current item: with 5 pages, item 3 gives 4 < 5, so
                // true; item 4 gives false.
                override fun isScrolling(): Boolean {
                    return pageContainer.currentItem + 1 < model.linearData.count
                }

                override fun setInteractionEnabled(enabled: Boolean) {
                    pageContainer.scrollEnable = enabled
                }

                // Shows or hides the footer row; returning on an unchanged flag keeps the adapter
                // from getting a second insert or remove for the same row.
                override fun setSmoothScroll(enabled: Boolean) {

                    if (model.hasFooter === enabled)
                        return

                    model.hasFooter = enabled

                    val count = model.linearData.count

                    // The footer row comes or goes at count whether or not a holder shows it yet.
                    val adapter = pageContainer.adapter

                    if (enabled) {
                        adapter?.notifyItemInserted(count)
                    } else {
                        adapter?.notifyItemRemoved(count)
                    }
                }

                // Moves one page forward with animation.
                override fun refreshPages() {
                    pageContainer.setCurrentItem(pageContainer.currentItem + 1, true)
                }

                // Notifies every position except `position`. With 5 items and position 2, it sends
                // ranges (0, 2) and (3, 2). With position 0, it sends (1, 4). With one item or
                // fewer, it sends nothing.
                override fun updateItem(position: Int, payload: Any?) {
                    val adapter = pageContainer.adapter ?: return
                    val itemCount = adapter.itemCount

                    if (itemCount <= 1)
                        return

                    if (position == 0) {
                        notifyRangeChanged(1, itemCount - 1, payload)
                    } else {
                        notifyRangeChanged(0, position, payload)
                        notifyRangeChanged(position + 1, itemCount - position - 1, payload)
                    }
                }

                fun notifyRangeChanged(position: Int, count: Int, payload: Any?) {
                    val adapter = pageContainer.adapter
                    adapter?.notifyItemRangeChanged(position, count, payload)
                }

                // Passes itemInfo to the holder at the model's current position, if that holder
                // implements ItemListener.
                override fun addItemListener(itemInfo: PagerController.ItemInfo?) {
                    val bindingModel = currentModel ?: return

                    val position = bindingModel.currentPosition

                    notifyPageState(position, itemInfo)
                }

                override fun bindItem(position: Int, itemInfo: PagerController.ItemInfo?) {
                    notifyPageState(position, itemInfo)
                }

                // Snapshots the current data into prevDataSource, copies the new source into the
                // bound model, and then destroys the new source object. currentPosition is reset
                // to -1 so the next selection is not treated as unchanged. The holder on screen is
                // switched off, a fresh adapter replaces the old one, and the pager jumps to the
                // new source's position if it has one. The snapshot is returned so the caller can
                // restore it.
                override fun transformItem(newDataSource: PageDataSource): PageDataSource? {
                    val oldDataSource = currentModel?: return null

                    val prevDataSource = PageDataSource(oldDataSource.linearData, oldDataSource.dataLoader, oldDataSource.currentPosition)
                    oldDataSource.replaceDataSource(newDataSource)
                    newDataSource.destroy()

                    val pos = oldDataSource.currentPosition
                    oldDataSource.currentPosition = -1
                    // Building the adapter already registers it on the model in its init; the next
                    // line registers it again.
                    val adapter = SecondaryPageAdapter(model, pageHolderObserver)
                    oldDataSource.setAdapterListener(adapter)

                    //替换完成后，重置position：-1，再滑动到对应的页面
                    val pageHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(pos)

                    val state = PagerState.LayoutState()
                    state.transitionType = 0
                    state.isEnabled = false
                    state.orientation = 0

                    if (pageHolder is PageHolder) {
                        pageHolder.onSwitched(state)

                        pageHolderObserver?.bindPageState(pageHolder, state)
                    }

                    pageContainer.replaceAdapter(adapter, true)

                    if (newDataSource.position != -1) {
                        pageContainer.setCurrentItem(newDataSource.position, false)
                    }

                    secondaryContainerLifecycleObserver?.onPageChanged(root, prevDataSource, newDataSource)

                    return prevDataSource
                }
            })

            // The provider is cleared before the new adapter is attached, so stale page models are
            // not reused for this model.
            pageModelProvider?.clear()

            pageContainer.adapter = SecondaryPageAdapter(model, pageHolderObserver)

            // index -1 means no saved position, so the pager stays at its current item.
            if (model.index != -1) {
                pageContainer.setCurrentItem(model.index, false)
            }

            containerObserver?.onModelBound(root, model)

        }

        /**
         * Saves the inner position into model.index so that rebinding the same model returns to
         * it, then switches the visible inner page off with orientation 1.
         */
        override fun onSwitchOff(byUser: Boolean, transition: Int) {

            currentModel?.index = pageContainer.currentItem

            val pageHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(pageContainer.currentItem) as PageHolder?

            val state = PagerState.LayoutState()
            state.isEnabled = byUser
            state.orientation = 1
            state.transitionType = transition

            pageHolder?.onSwitched(state)
            if (pageHolder != null) {
                pageHolderObserver?.bindPageState(pageHolder, state)
            }
        }

        /**
         * Forwards an outer-pager switch to the inner current page. If that holder does not exist
         * yet, only the user flag is kept, for onPageSelected to use.
         */
        override fun onSwitchOn(byUser: Boolean, transition: Int) {


            val pageHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(pageContainer.currentItem)
            if (pageHolder == null) {
                // holder not laid out yet: remember the switch for onPageSelected
                val info = ScrollState()
                info.scrolledByUser = byUser
                selectedInfo = info

            } else if (pageHolder is PageHolder) {

                // currentPosition is set before selection so that preloadPages below sees the
                // position now shown.
                model?.currentPosition = pageContainer.currentItem

                val info = PagerState.ScrollInfo()
                info.orientation = if (byUser) 1 else 0
                info.transitionType = transition

                info.isSettling = byUser

                pageHolder.onSelected(info)

                selectedHolder = pageHolder

                val count = model?.linearData?.count ?: 0
                if (pageContainer.currentItem < count) {
                    selectedPage = model?.linearData!!.getPage(pageContainer.currentItem)
                }

                val bindingModel = model
                if (bindingModel != null) {
                    val currentCount = bindingModel.linearData.count
                    val currentPosition = bindingModel.currentPosition

                    pageHolderObserver?.bindPageWithState(outerContainer?.currentItem ?: 0, pageContainer.currentItem, info, bindingModel, pageHolder, selectedPage)

                    // Unlike the debounced path, there is no repeat check here, so preloading
                    // always runs on switch-on.
                    preloadPages(currentCount, currentPosition, bindingModel.dataLoader)
                }
            }
        }

        /**
         * The release is forwarded to the inner holder at the current item, if it exists.
         */
        override fun onRelease() {
            super.onRelease()

            val pageHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(pageContainer.currentItem) as PageHolder?
            pageHolder?.onRelease()

            secondaryContainerLifecycleObserver?.onContainerHidden(root)
        }

        /**
         * The attach is forwarded to the inner holder at the current item, if it exists.
         */
        override fun onAttach() {
            super.onAttach()

            val pageHolder = pageContainer.recyclerView.findViewHolderForAdapterPosition(pageContainer.currentItem) as PageHolder?
            pageHolder?.onAttach()

            secondaryContainerLifecycleObserver?.onContainerShown(root)
        }

        /**
         * Does nothing for null info or when the holder at index is missing or is not an
         * ItemListener.
         */
        private fun notifyPageState(index: Int, itemInfo: PagerController.ItemInfo?) {
            if (itemInfo == null)
                return

            val holder = pageContainer.recyclerView.findViewHolderForAdapterPosition(index) as? PagerController.ItemListener

            holder?.onItemSelected(itemInfo)
        }
    }

    /**
     * Registers itself on the model in init, so the model can notify it when its data changes.
     */
    inner class SecondaryPageAdapter(private val model: ContainerModel, private val pageHolderObserver: PageBinder?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        init {
            model.setAdapterListener(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createPageHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindPosition(holder as PageHolder, position)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            bindHolder(holder as PageHolder, position, payloads)
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            onHolderDetached(holder as PageHolder)
        }

        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            onHolderShow(holder as PageHolder)
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            onHolderHide(holder as PageHolder)
        }

        /**
         * viewType picks a factory from the container's pageTemplates, and the footer type -3 is
         * looked up the same way. Bindable holders get the model before the observer sees them.
         */
        fun createPageHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val action = this@SecondaryPagerFactory.container ?: throw Exception("模板需要CrossPagerAction但没有")
            val factory = action.pageTemplates[viewType] as PageHolderFactory

            val holder = factory.createViewHolder(parent)

            (holder as? BindablePageHolder)?.containerModel = model

            pageHolderObserver?.onViewRecycled(holder)

            return holder
        }

        /**
         * Only the last position counts as the footer, and only when hasFooter is set.
         */
        override fun getItemViewType(position: Int): Int {
            // -3 is the footer view type
            if (isFooterPosition(position)) {
                return -3
            }

            return model.linearData.getPage(position).type
        }

        /**
         * Left empty: RecyclerView calls the payload overload, which does all the binding.
         */
        fun bindPosition(holder: PageHolder, position: Int) {
        }

        fun bindHolder(holder: PageHolder, position: Int, payloads: MutableList<Any>) {
            bindPageData(holder, position, payloads)
        }

        /**
         * An empty payload list means a full bind, followed by the observer's bindPageItem.
         * Otherwise only a BindablePageHolder gets the partial update, but the observer is told in
         * both cases.
         */
        private fun bindPageData(holder: PageHolder, position: Int, payloads: MutableList<Any>) {
            if (isFooterPosition(position)) {
                // The footer is bound with a SelectableItem of type -3 that carries the model's
                // footer-selected flag.
                val selectableItem = SelectableItem(-3)
                selectableItem.isSelected = model.isFooterSelected

                holder.bindPage(position, selectableItem)
            } else {

                val bindable = holder as? BindablePageHolder

                if (payloads.size == 0) {
                    holder.bindPage(position, model.linearData.getPage(position))

                    pageHolderObserver?.bindPageItem(holder, model.linearData.getPage(position))
                } else {

                    bindable?.bindPagePayload(position, model.linearData.getPage(position), payloads)

                    pageHolderObserver?.onBindItemWithPayloads(holder, model.linearData.getPage(position), payloads)
                }
            }

        }

        /**
         * With 6 pages and a footer, this returns 7, and the footer sits at position 6.
         */
        override fun getItemCount(): Int {
            if (model.hasFooter) {
                return model.linearData.count + 1
            }
            return model.linearData.count
        }

        private fun isFooterPosition(adapterPosition: Int): Boolean {
            return model.hasFooter && adapterPosition == model.linearData.count
        }

        fun onHolderDetached(holder: PageHolder) {

            holder.onDetach()
        }

        fun onHolderShow(holder: PageHolder) {
            holder.onRelease()
        }

        fun onHolderHide(holder: PageHolder) {
            holder.onAttach()
        }

    }

    /**
     * Carries only whether the pending outer switch was made by the user.
     */
    class ScrollState {
        var scrolledByUser: Boolean = false
    }

    companion object
}
