/*
 * Lifecycle callbacks for a SecondaryPageContainer: creation, being shown, switching between page
 * data sources, binding a ContainerModel, and being hidden.
 */
package com.baidu.minivideo.widget.pager;

import com.baidu.minivideo.widget.pager.secondary.ContainerModel;

public interface SecondaryPageListener {
    void onContainerCreated(SecondaryPageContainer container);

    void onContainerShown(SecondaryPageContainer container);

    void onPageChanged(SecondaryPageContainer container, PageDataSource prev, PageDataSource next);

    void onModelBound(SecondaryPageContainer container, ContainerModel model);

    void onContainerHidden(SecondaryPageContainer container);
}
