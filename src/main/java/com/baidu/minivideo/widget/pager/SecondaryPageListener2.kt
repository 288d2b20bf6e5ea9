package com.baidu.minivideo.widget.pager

import com.baidu.minivideo.widget.pager.secondary.ContainerModel

/**
 * Lifecycle hooks for a secondary page container, under the names below: each SecondaryPageListener
 * call is passed on to its hook here. Every hook has an empty default, so implementers override
 * only what they need.
 */
interface SecondaryPageListener2 : SecondaryPageListener {

    override fun onContainerCreated(container: SecondaryPageContainer) {
    }

    override fun onContainerShown(container: SecondaryPageContainer) {
        onSecondaryAttached(container)
    }

    override fun onPageChanged(container: SecondaryPageContainer, prev: PageDataSource, next: PageDataSource) {
        onDataSourceSwapped(container, next, prev)
    }

    override fun onModelBound(container: SecondaryPageContainer, model: ContainerModel) {
        onSecondaryModelSet(container, model)
    }

    override fun onContainerHidden(container: SecondaryPageContainer) {
        onSecondaryDetached(container)
    }

    fun onSecondaryModelSet(secondaryPageContainer: SecondaryPageContainer, model: ContainerModel) {

    }

    fun onSecondaryAttached(secondaryPageContainer: SecondaryPageContainer) {

    }

    fun onSecondaryDetached(secondaryPageContainer: SecondaryPageContainer) {
    }

    fun onSecondaryDestroyed(secondaryPageContainer: SecondaryPageContainer) {
    }

    fun onDataSourceSwapped(secondaryPageContainer: SecondaryPageContainer, newDataSource: PageDataSource, oldDataSource: PageDataSource) {
    }
}
