package com.baidu.minivideo.player.foundation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the video engine is installed with (CyberPlayerManager.install) to host players in
 * a process of their own. This build plays in the app's process, so the service offers no binder.
 */
public class QuickVideoPlayerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
