package com.baidu.barrage.controller.callback

import com.baidu.barrage.model.Barrage

/**
 * Told each time a barrage comes on screen; ready is false for the first one after a release.
 */
interface StateCallback {

    fun onBarrageShown(ready: Boolean, barrage: Barrage?)
}
