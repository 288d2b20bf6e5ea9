/*
 * Fills a caller-supplied list with ConfigEntry objects, each pairing a config key with a boolean
 * flag and the handler for that key, in a fixed order.
 */
package com.baidu.drama.config;

import com.baidu.drama.app.callback.ConfigEntry;
import com.baidu.drama.app.detail.config2.DanmakuConfig;
import com.baidu.drama.app.detail.config2.GuideConfig;
import com.baidu.drama.app.detail.config2.ImmerseConfig;
import com.baidu.drama.app.detail.config2.PlayerConfigHandler;
import com.baidu.drama.app.detail.config2.SpeedConfig;
import com.baidu.drama.app.detail.config2.VideoCropConfig;
import com.baidu.drama.app.detail.pages.PeripheryConfig;
import com.baidu.drama.app.home.TabConfig;
import com.baidu.drama.app.my.config.HistoryConfig;
import com.baidu.drama.app.popular.config.PopularRefreshConfig;
import com.baidu.drama.app.push.config.PushGuideConfig;
import com.baidu.drama.app.search.config.SearchConfig;
import com.baidu.drama.app.splash.ad.SplashConfig;

import java.util.List;

/**
 * registers the config keys and their handlers
 */
public class ConfigRegistry {
    /**
     * Appends fourteen entries without clearing the list, so a second call adds each key again;
     * four entries pass true.
     */
    public static void addConfigEntries(List<ConfigEntry> list) {
        list.add(new ConfigEntry("search", true, new SearchConfig()));
        list.add(new ConfigEntry("video_detail_conf", false, new ImmerseConfig()));
        list.add(new ConfigEntry("guide", false, new GuideConfig()));
        list.add(new ConfigEntry("barrage_conf", false, new DanmakuConfig()));
        list.add(new ConfigEntry("prefetch", false, new PlayerConfigHandler()));
        list.add(new ConfigEntry("video_cropping", false, new VideoCropConfig()));
        list.add(new ConfigEntry("speed_conf", false, new SpeedConfig()));
        list.add(new ConfigEntry("periphery_conf", false, new PeripheryConfig()));
        list.add(new ConfigEntry("push_conf", true, new PushGuideConfig()));
        list.add(new ConfigEntry("homepage_tab", false, new TabConfig()));
        // Fully qualified because the dynamics package's DanmakuConfig shares its simple name with
        // the imported handler for barrage_conf.
        list.add(new ConfigEntry("minivideo_conf", false, new com.baidu.drama.app.dynamics.config.DanmakuConfig()));
        list.add(new ConfigEntry("feed", true, new PopularRefreshConfig()));
        list.add(new ConfigEntry("splash", true, new SplashConfig()));
        list.add(new ConfigEntry("history_conf", false, new HistoryConfig()));
    }
}
