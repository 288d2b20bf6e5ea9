/*
 * Parses a JSON object of preload and playback switches into in-memory fields, and writes each
 * value to preferences so a process that has not parsed yet can still read it. The getters return
 * the parsed field once a parse has completed, and otherwise read the stored preference with their
 * own default. updatePreloadAllowed chooses the Wi-Fi or non-Wi-Fi flag for the current network
 * type and caches the result in preloadAllowed, which is true until the first update.
 */
package com.baidu.minivideo.player.foundation.preload;

import android.content.Context;

import com.baidu.hao123.framework.net.NetType;
import com.baidu.hao123.framework.context.AppContext;
import com.baidu.hao123.framework.utils.NetworkUtils;
import com.baidu.hao123.framework.utils.PreferenceUtils;
import com.baidu.minivideo.player.util.PlayerLog;
import com.baidu.minivideo.player.util.PlayerUtils;

import org.json.JSONObject;

public class PreloadConfig {

    /**
     * Set only at the very end of a parse that throws nothing. A parse that fails partway leaves
     * it false, even though fields and preferences written before the failure keep their new
     * values.
     */
    private boolean parsed = false;
    private boolean preloadWifi;
    private boolean preloadNoWifi;
    private boolean preloadAllowed = true;
    private long cacheMaxSize;

    public static PreloadConfig getInstance() {
        return InstanceHolder.instance;
    }

    public void parse(String configJson) {
        try {
            JSONObject object = new JSONObject(configJson);
            // getInt throws when "cache_max_size" is missing or not numeric, which aborts the
            // whole parse before anything is stored. getJSONObject("videodetail") below is
            // required in the same way.
            cacheMaxSize = object.getInt("cache_max_size");
            PreferenceUtils.putLong("preload_max_cache", cacheMaxSize);

            // Each switch follows the same pattern: optInt supplies the default when the key is
            // absent, the raw int is stored, and the field is true only for exactly 1. For
            // example, a value of 2 is stored as 2 but read as false.
            int switchHead = object.optInt("switch_head", 1);
            PreferenceUtils.putInt("switch_head", switchHead);
            this.switchHead = switchHead == 1;

            int switchRange = object.optInt("switch_range", 0);
            PreferenceUtils.putInt("switch_range", switchRange);
            this.switchRange = switchRange == 1;

            int needCloseSlidePlayer = object.optInt("need_close_slide_player", 0);
            PreferenceUtils.putInt("need_close_slide_player", needCloseSlidePlayer);
            this.needCloseSlidePlayer = needCloseSlidePlayer == 1;

            int switchVertical = object.optInt("switch_land_preload", 1);
            PreferenceUtils.putInt("switch_land_preload", switchVertical);
            this.switchLandPreload = switchVertical == 1;

            int nextVideoLimitSpeed = object.optInt("next_video_limit_speed", 0);
            PreferenceUtils.putInt("next_video_limit_speed", nextVideoLimitSpeed);
            this.nextVideoLimitSpeed = nextVideoLimitSpeed == 1;

            int simplifyHead = object.optInt("simplify_head", 1);
            PreferenceUtils.putInt("simplify_head", simplifyHead);
            this.simplifyHead = simplifyHead == 1;

            int advancePlayer = object.optInt("advance_player", 1);
            PreferenceUtils.putInt("advance_player", advancePlayer);
            this.advancePlayer = advancePlayer == 1;

            int useOkhttp = object.optInt("use_okhttp", 0);
            PreferenceUtils.putInt("use_okhttp", useOkhttp);
            this.useOkhttp = useOkhttp == 1;

            int switchH265 = object.optInt("switch_h265", 0);
            PreferenceUtils.putInt("switch_h265", switchH265);
            this.switchH265 = (switchH265 == 1);

            int h265FailTransferH264 = object.optInt("h265_media_codec_fail_transfer_h264", 0);
            PreferenceUtils.putInt("h265_media_codec_fail_transfer_h264", h265FailTransferH264);
            this.h265MediaCodecFailTransferH264 = (h265FailTransferH264 == 1);

            JSONObject videoDetailObject = object.getJSONObject("videodetail");
            int wifi = videoDetailObject.optInt("wifi", 1);
            PreferenceUtils.putInt("preload_wifi", wifi);
            preloadWifi = wifi == 1;
            int noWifi = videoDetailObject.optInt("not_wifi", 0);
            PreferenceUtils.putInt("preload_no_wifi", noWifi);
            preloadNoWifi = noWifi == 1;

            // When the key is absent the default is 800 * 1024 = 819200.
            maxPreloadSize = videoDetailObject.optLong("max_prelod_size", 800 * 1024L);
            PreferenceUtils.putLong("preload__load_size", maxPreloadSize);

            // These two come from preferences, not from the JSON, and are refreshed on every
            // successful parse up to this point.
            performanceH265 = PreferenceUtils.getInt("performance_h265", 0);
            h265MediaCodecSupport = PreferenceUtils.getBoolean("h265_media_codec_support", true);

            int vpp = videoDetailObject.optInt("vpp", 0);
            PreferenceUtils.putInt("vpp", vpp);
            vppEnabled = vpp == 1;

            // The return value is ignored here. The call runs the CPU scan once and caches its
            // result in PlayerUtils.
            PlayerUtils.checkHighEndCpu();

            parsed = true;
        } catch (Exception e) {
            PlayerLog.e(e);
        }
    }

    public Boolean isPreloadOnWifi() {
        if (parsed) {
            return preloadWifi;
        }

        // Before a parse, this returns true when nothing has been stored.
        return PreferenceUtils.getInt("preload_wifi", 1) == 1;
    }

    /**
     * 获取非WIFI的预加载状态
     */
    public boolean isPreloadOnNoWifi() {
        if (parsed) {
            return preloadNoWifi;
        }

        // Before a parse, this returns true unless a stored value says otherwise.
        return PreferenceUtils.getInt("preload_no_wifi", 1) == 1;
    }

    public boolean isVppEnabled() {
        if (parsed) {
            return vppEnabled;
        }

        return PreferenceUtils.getInt("vpp", 0) == 1;
    }

    public boolean isPreloadAllowed() {
        return preloadAllowed;
    }

    public boolean isNotWifi() {
        // Uses the global application context, so it works without a Context argument.
        return !NetworkUtils.isWifi(AppContext.get());
    }

    public void updatePreloadAllowed(Context context) {
        // Any network type other than Wi-Fi, including no connection, takes the non-Wi-Fi branch.
        // For example, on mobile data after parsing "not_wifi": 0, preloadAllowed becomes false.
        preloadAllowed = NetType.Wifi == NetworkUtils.getNetType(context) ? getInstance().isPreloadOnWifi(): getInstance().isPreloadOnNoWifi();
    }

    private boolean switchHead;
    private boolean switchRange;
    private boolean switchLandPreload;
    private boolean needCloseSlidePlayer;
    private boolean nextVideoLimitSpeed;
    private boolean simplifyHead;
    private boolean advancePlayer;
    private boolean useOkhttp;
    private long maxPreloadSize;
    /**
     * Stays 0 until a parse reads "performance_h265" from preferences.
     */
    private int performanceH265 = 0;
    private boolean switchH265;
    private boolean h265MediaCodecFailTransferH264;
    private boolean h265MediaCodecSupport;
    private boolean vppEnabled;

    private static final class InstanceHolder {
        private static final PreloadConfig instance = new PreloadConfig();
    }
}
