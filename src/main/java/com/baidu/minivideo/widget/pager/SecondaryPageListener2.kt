package com.baidu.minivideo.widget.pager

import com.baidu.minivideo.widget.pager.secondary.ContainerModel

/**
 * Lifecycle hooks for a secondary page container. Every hook has an empty default, so implementers
 * override only what they need.
 */
interface SecondaryPageListener2 : SecondaryPageListener {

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
