/*
 * Enumerates the seven states an activity task's status can take.
 */
package com.baidu.drama.app.detail.activities.entitiy;

public enum ActivitiesTaskStatus {
    NONE,
    INIT,
    PENDING,
    TASK_COMPLETE,
    CLOSE,//任务关闭
    FINISH,
    NO_SUPPORT;


}
