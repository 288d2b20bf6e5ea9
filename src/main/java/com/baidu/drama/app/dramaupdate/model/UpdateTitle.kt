package com.baidu.drama.app.dramaupdate.model

/**
 * 更新剧集标题
 */
class UpdateTitle(val title: String)
