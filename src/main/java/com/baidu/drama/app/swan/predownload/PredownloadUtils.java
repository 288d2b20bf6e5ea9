/*
 * Starts a batch request for a list of swan app ids, labelled with a scene. The input check and
 * the empty-list result run on the calling thread. Building and submitting the batch run later,
 * inside a Runnable given to p.e.
 */
package com.baidu.drama.app.swan.predownload;

import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.swan.apps.at.p;
import com.baidu.swan.apps.core.pms.d_2;
import com.baidu.swan.pms.query.b;
import com.baidu.swan.pms.c_2;

import java.util.ArrayList;

public class PredownloadUtils {
    public static void predownloadBatch(final String scene,
                                        final ArrayList<String> appIds,
                                        final com.baidu.swan.apps.core.pms.a_2 callback) {
        // A null or empty list calls callback.hx(-2) at once and posts no work.
        if (appIds == null || appIds.size() == 0) {
            LogUtils.d("VeloceHostImpl", "no swan app predown list, scene = " + scene);
            callback.hx(-2);
            return;
        }
        LogUtils.d("VeloceHostImpl", "SwanAppExecutorUtils.postOnIO, scene = " + scene);
        p.e(new Runnable() {
            @Override
            public void run() {
                // The batch gets the ids, the scene through xk and the fixed value "1" through xj;
                // callback is wrapped in d_2 before c_2.a receives it.
                b batch = new b(appIds);
                batch.xk(scene);
                batch.xj("1");
                c_2.a(batch, new d_2(callback));
                LogUtils.d("VeloceHostImpl", "SwanAppExecutorUtils.postOnIO, done.....");
            }
        }, "小程序预下载-批量下载");
    }
}
