/*
 * Hands the raw config string to the shared PreloadConfig instance, which parses it itself.
 */
package com.baidu.drama.app.detail.config2;

import com.baidu.drama.app.callback.ConfigCallback;
import com.baidu.minivideo.player.foundation.preload.PreloadConfig;

public class PlayerConfigHandler implements ConfigCallback  {

    @Override
    public void apply(String config) {
        PreloadConfig.getInstance().parse(config);
    }

}
