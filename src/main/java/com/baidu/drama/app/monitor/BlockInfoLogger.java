/*
 * Receives block reports through the monitor library's BlockCallback and writes the report's
 * string form, stack trace, time costs, and start and end times as six debug lines under one tag.
 */
package com.baidu.drama.app.monitor;

import android.content.Context;

import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.searchbox.monitor.BlockInfo;
import com.baidu.searchbox.monitor.callback.BlockCallback;

public class BlockInfoLogger extends BlockCallback {
    @Override
    public void onBlock(Context context, BlockInfo blockInfo) {
        LogUtils.d("Ruka", "Block info: " + blockInfo.toString());
        LogUtils.d("Ruka", "Block info: " + blockInfo.getStackTrace());
        LogUtils.d("Ruka", "Block info: " + blockInfo.getTimeCost());
        LogUtils.d("Ruka", "Block info: " + blockInfo.getThreadTimeCost());
        LogUtils.d("Ruka", "Block info: " + blockInfo.getStartTime());
        LogUtils.d("Ruka", "Block info: " + blockInfo.getEndTime());
    }
}
