// Stand-in for the search-box block monitor (com.baidu.searchbox.monitor, not served): told of each
// main thread block.
package com.baidu.searchbox.monitor.callback;

import android.content.Context;

import com.baidu.searchbox.monitor.BlockInfo;

public abstract class BlockCallback {
    public abstract void onBlock(Context context, BlockInfo blockInfo);
}
