/*
 * Static helpers for the detail page: a count formatter for display, a non-Wi-Fi toast shown once
 * per flag, a persisted network-change flag, and null-safe readers of an episode's video id and
 * duration.
 */
package com.baidu.drama.app.detail.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.drama.Application;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.net.NetType;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import common.utils.PrefUtils;

public class DetailUtils {

    /**
     * format count, from 10 thousand as "x.x万",
     * from 100 million as "x.x亿"
     */
    public static String formatCount(long count) {
        // Zero or negative counts give null rather than "0", so callers must handle a missing
        // label.
        if (count <= 0) {
            return null;
        }

        if (count < 10000) {
            return String.valueOf(count);
        } else {
            // keep 1 digit decimals
            if (count % 1000 / 100 >= 5) {
                // Rounds at the thousands digit by adding 1000 when the hundreds digit is 5 or
                // more: 15678 becomes 16678 and prints "1.6万", while 12345 prints "1.2万". From
                // 100000 up only whole 万 print, e.g. 123456 gives "12万".
                count += 1000;
            }

            if (count < 100000) {
                long wan = count / 10000;
                long qianWan = count % 10000 / 1000;
                return qianWan > 0 ? wan + "." + qianWan + "万" : wan + "万";
            }
            if (count < 100000000) {
                return count / 10000 + "万";
            }
            // A second rounding at the ten-million digit for the 亿 range: 125600000 has digit 5,
            // becomes 135600000 and prints "1.3亿"; from 1000000000 up only whole 亿 are printed.
            if (count % 10000000 / 1000000 >= 5) {
                count += 10000000;
            }
            if (count < 1000000000) {
                long bai = count / 100000000;
                long bqianbai = count % 100000000 / 10000000;
                return bqianbai > 0 ? bai + "." + bqianbai + "亿" : bai + "亿";
            }
            if (count >= 1000000000) {
                return count / 100000000 + "亿";
            }
        }

        return null;
    }

    /**
     * Shows the non-Wi-Fi toast once, then not again until the home page clears the flag. It
     * only shows on a connected, non-Wi-Fi network.
     */
    public static void checkWifiForPlay(Context context) {
        if (!Application.getInstance().isNoWifiHintShown()
                && NetworkUtils.isNetworkAvailable(context)
                && NetworkUtils.getNetType(context) != NetType.Wifi) {
            Application.getInstance().setNoWifiHintShown(true);
            ToastUtil.showResourceStyled(R.string.player_not_wifi, Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * The setter and getter share the "Detail" group and key, so both must change together.
     */
    public static void setNetworkChangedNoWifi(boolean isNetworkChged) {
        PrefUtils.putBoolean("Detail", "isNetworkChnaged2NoWifi", isNetworkChged);
    }

    public static boolean isNetworkChangedNoWifi() {
        return PrefUtils.getBoolean("Detail", "isNetworkChnaged2NoWifi");
    }

    /**
     * Returns null if the episode, its watch info or its video info is missing.
     */
    public static String getVideoId(EpisodeDetail mCurrentVideoInfo) {
        return mCurrentVideoInfo != null
                && mCurrentVideoInfo.getWatchInfo() != null
                && mCurrentVideoInfo.getWatchInfo().getVideoInfo() != null
                ? mCurrentVideoInfo.getWatchInfo().getVideoInfo().getVid() : null;
    }

    /**
     * Returns 0 when any link of the chain, including the boxed duration itself, is null, which
     * avoids an unboxing error.
     */
    public static long getVideoDuration(EpisodeDetail mCurrentVideoInfo) {
        return mCurrentVideoInfo != null
                && mCurrentVideoInfo.getWatchInfo() != null
                && mCurrentVideoInfo.getWatchInfo().getVideoInfo() != null
                && mCurrentVideoInfo.getWatchInfo().getVideoInfo().getDuration() != null
                ? mCurrentVideoInfo.getWatchInfo().getVideoInfo().getDuration() : 0;
    }
}
