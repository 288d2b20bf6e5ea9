package com.baidu.drama.app.detail.entity

//文案
class StatusTexts {
    // 开始
    var playText = ""
    // 暂停
    var pauseText = ""
    // 下一集
    var nextText = ""
    // 重播
    var replayText = ""

}
