/*
 * Callback pair delivering either a resulting Danmaku or an error message.
 */
package com.baidu.drama.app.detail.danmaku.callback;

import com.baidu.drama.app.detail.danmaku.model.Danmaku;

public interface BarrageCallback {

    void onSuccess(Danmaku danmaku);

    void onError(String msg);
}
