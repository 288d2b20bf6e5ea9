package com.baidu.barrage.controller.api

/**
 * Told once the barrage view has prepared its barrages.
 */
interface PreparedCallback {

    fun onPrepared()
}
