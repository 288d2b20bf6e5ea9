/*
 * Forwards every PlayerCallback call unchanged to one optional delegate and does nothing while
 * none is set. The class is open, so a subclass can override single callbacks while the rest keep
 * forwarding.
 */
package com.baidu.drama.app.detail.player

open class DelegatingPlayerListener : PlayerCallback {

    private var delegate: PlayerCallback? = null

    /**
     * Despite its name this sets the delegate. Passing null detaches it, after which every
     * callback is dropped.
     */
    fun getPlayer(player: PlayerCallback?) {
        delegate = player
    }

    override fun reportStartCount(count: Int) {
        delegate?.reportStartCount(count)
    }

    override fun reportPlayDuration(time: Long, type: Int) {
        delegate?.reportPlayDuration(time, type)
    }

    override fun reportPlayStart(isCached: Boolean, lastErrorCode: Int, playerExt: String) {
        delegate?.reportPlayStart(isCached, lastErrorCode, playerExt)
    }

    override fun reportError(
        error: Int,
        success: Int,
        extra: Int,
        msg: String,
        success2: Boolean,
        time: Long,
        playerExt: String
    ) {
        delegate?.reportError(error, success, extra, msg, success2, time, playerExt)
    }

    override fun onSourceReady(url: String, auto: Boolean) {
        delegate?.onSourceReady(url, auto)
    }

    override fun onPrepared() {
        delegate?.onPrepared()
    }

    override fun notifyLoop() {
        delegate?.notifyLoop()
    }

    override fun reportSession(
        success: Boolean,
        time: Long,
        error: Int,
        dataSource: String,
        code: Long,
        success2: Boolean,
        preload: Boolean,
        extraFlag: Boolean,
        closable: Boolean,
        success3: Boolean
    ) {
        delegate?.reportSession(
            success,
            time,
            error,
            dataSource,
            code,
            success2,
            preload,
            extraFlag,
            closable,
            success3
        )
    }

    override fun isReportSuppressed(): Boolean {
        // With no delegate, reports count as not suppressed.
        return delegate?.isReportSuppressed() ?: false
    }
}
