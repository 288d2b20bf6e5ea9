/*
 * Maps each ActivitiesTaskStatus to a small case number through a table indexed by the constant's
 * ordinal, so a switch can branch on statuses. The static block gives NONE, CLOSE, FINISH, INIT,
 * PENDING and TASK_COMPLETE the numbers 1 to 6 in that order, and any status not listed stays 0.
 */
package com.baidu.drama.app.detail.view;

import com.baidu.drama.app.detail.activities.entitiy.ActivitiesTaskStatus;

public final class ActivitiesTaskStatusMapping {
    /**
     * Sized by the enum's constant count, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$baidu$drama$app$detail$activities$entitiy$ActivitiesTaskStatus = new int[ActivitiesTaskStatus.values().length];

    static {
        $SwitchMap$com$baidu$drama$app$detail$activities$entitiy$ActivitiesTaskStatus[ActivitiesTaskStatus.NONE.ordinal()] = 1;
        $SwitchMap$com$baidu$drama$app$detail$activities$entitiy$ActivitiesTaskStatus[ActivitiesTaskStatus.CLOSE.ordinal()] = 2;
        $SwitchMap$com$baidu$drama$app$detail$activities$entitiy$ActivitiesTaskStatus[ActivitiesTaskStatus.FINISH.ordinal()] = 3;
        $SwitchMap$com$baidu$drama$app$detail$activities$entitiy$ActivitiesTaskStatus[ActivitiesTaskStatus.INIT.ordinal()] = 4;
        $SwitchMap$com$baidu$drama$app$detail$activities$entitiy$ActivitiesTaskStatus[ActivitiesTaskStatus.PENDING.ordinal()] = 5;
        $SwitchMap$com$baidu$drama$app$detail$activities$entitiy$ActivitiesTaskStatus[ActivitiesTaskStatus.TASK_COMPLETE.ordinal()] = 6;
    }
}
