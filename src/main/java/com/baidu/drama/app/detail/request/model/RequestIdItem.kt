/*
 * Wraps a request id string as a ValueHolder and also exposes it as the typed requestId.
 */
package com.baidu.drama.app.detail.request.model

import com.baidu.minivideo.widget.pager.ValueHolder

class RequestIdItem(requestId: String) : ValueHolder(requestId) {
    val requestId: String = requestId
}
