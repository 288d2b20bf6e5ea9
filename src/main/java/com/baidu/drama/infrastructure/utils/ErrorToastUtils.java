/*
 * Shows one error toast whose message depends on connectivity: a server error when the network is
 * available, otherwise a no-network message.
 */
package com.baidu.drama.infrastructure.utils;

import com.baidu.drama.Application;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

public class ErrorToastUtils {

    /**
     * 网络异常提示
     */
    public static void showNetworkError() {
        if (NetworkUtils.isNetworkAvailable(Application.getInstance())) {
            ToastUtil.showResource(R.string.server_error);
        } else {
            ToastUtil.showResource(R.string.no_network);
        }
    }
}
