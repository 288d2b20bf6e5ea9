/*
 * Holds display settings that BarrageController reads once when built; margins are in dp, and
 * fontScale is divided by its 3.8 default.
 */
package com.baidu.barrage.controller

/**
 * Desc:用于自定义弹幕显示参数的类。
 * 如不加修改，可以创建一个默认的实例
 */
//barrage 的初始化参数
class BarrageInitParams {

    var fontScale = 3.8f
        set

    var overlapEnabled = false
        set

    var leftMargin = 10.0
        set

    var topMargin = 0.0
        set

    val maxLines = 3

    val alpha = 1f

    companion object
}
