/*
 * Immutable bundle of an update id and count, optional tabs, subtitle and time groups, plus a
 * refresh state.
 */
package com.baidu.drama.app.dramaupdate.model

import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.popular.entity.TabInfo

class UpdateState(val updateId: Long,
        val updateCount: Int,
        val tabs: List<TabInfo>?,
        val subtitle: String?,
        val updates: List<UpdateGroup>?,
        val refreshState: RefreshState)
