/*
 * Adds dynamic-item log reports to a ReportBatch and labels them with a type key. addItem skips
 * periphery and episode dynamics and then delegates to addItemWithExtras, which builds a LogItem
 * and queues it.
 */
package com.baidu.drama.app.dynamics.stats

import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.dynamics.entity.EpisodeDynamicEntity
import com.baidu.drama.app.dynamics.entity.GraphicDynamicEntity
import com.baidu.drama.app.dynamics.entity.GraphicEntity
import com.baidu.drama.app.dynamics.entity.PeripheryDynamicEntity
import com.baidu.drama.app.popular.ubc.ReportBatch
import common.log.LogItem

fun ReportBatch.addItem(
        entity: DynamicEntity?,
        position: Int?
) {
    // Periphery and episode dynamics are not reported
    if (entity is PeripheryDynamicEntity || entity is EpisodeDynamicEntity) return

    addItemWithExtras(entity, position, null)
}

fun ReportBatch.addItemWithExtras(
        entity: DynamicEntity?,
        position: Int?,
        extras: Map<String, Any?>?
) {
    if (entity == null) return

    // A missing dynamicId is logged as an empty string, and a null position as 0.
    val report = LogItem().withId(entity.dynamicId.orEmpty())
            .withPos(position ?: 0)
            .withType(buildTypeKey(entity))

    extras?.forEach {
        report.put(it.key, it.value)
    }

    pendingReports.add(report)

    // Submit automatically once five reports are pending
    if (autoSubmit && pendingReports.size >= 5) {
        flushReports()
    }
}

fun buildTypeKey(entity: DynamicEntity?): String {

    // Otherwise the key joins type and subtype, such as "2_3"; a null entity gives "null_null".
    return if (entity is GraphicEntity || entity is GraphicDynamicEntity) {
        "graphic"
    } else {
        "${entity?.type}_${entity?.subType}"
    }
}
