/*
 * Extends the delegating player listener so that each play start report, after the parent's own
 * handling, also runs the detail Wi-Fi check against the application instance.
 */
package com.baidu.drama.app.popular.template.card

import com.baidu.drama.Application
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.player.DelegatingPlayerListener

class PlayerEventListener : DelegatingPlayerListener() {

    override fun reportPlayStart(isCached: Boolean, lastErrorCode: Int, playerExt: String) {
        super.reportPlayStart(isCached, lastErrorCode, playerExt)
        DetailUtils.checkWifiForPlay(Application.getInstance())
    }
}
