/*
 * Holds one activity task's report data and its status. finish() marks it FINISH and clears every
 * field except scheme, so the same object can be reused.
 */
package com.baidu.drama.app.detail.activities.entitiy

/**
 * 任务上报数据
 *
 */
class ActivitiesTaskData {
    var dramaId: String? = null
        internal set
    var episodeId: String? = null
        internal set
    var requestId = ""
        internal set
    var scheme: String? = null
    var text: String? = null
    var url: String? = null
    var taskStatus = ActivitiesTaskStatus.NONE
        internal set

    fun finish() {
        text = null
        dramaId = null
        url = null
        requestId = ""
        episodeId = null
        taskStatus = ActivitiesTaskStatus.FINISH
    }
}
