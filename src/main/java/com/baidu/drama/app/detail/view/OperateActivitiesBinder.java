/*
 * Copies the current task data from the `ActivitiesManager` singleton into an
 * `OperateActivitiesView`. The constructor syncs once at once. Both methods read fresh data from
 * the manager on each call and do nothing when the view is null.
 */
package com.baidu.drama.app.detail.view;

import com.baidu.drama.app.detail.activities.ActivitiesManager;
import com.baidu.drama.app.detail.activities.entitiy.ActivitiesTaskData;

public final class OperateActivitiesBinder {
    private final OperateActivitiesView activitiesView;

    public OperateActivitiesBinder(OperateActivitiesView activitiesView) {
        this.activitiesView = activitiesView;
        syncActivityState();
    }

    public final void updateFinishState() {
        OperateActivitiesView view = this.activitiesView;
        if (view != null) {
            // Sends the same task data as `syncActivityState`, but through `setFinishstate`
            // instead of `updateState`.
            view.setFinishstate(ActivitiesManager.Companion.getInstance().getActivitiesTask());
        }

    }

    public final void syncActivityState() {
        ActivitiesTaskData taskData = ActivitiesManager.Companion.getInstance().getActivitiesTask();
        OperateActivitiesView view = this.activitiesView;
        if (view != null) {
            view.updateState(taskData);

        }

    }
}
