// Stand-in for the TurboNet network engine's context: the app, its settings and its one engine.
package com.baidu.turbonet.net;

import android.content.Context;

public class TurbonetContext {
    final Context context;
    final String appName;
    final String cuid;
    final TurbonetConfig config;
    private final TurbonetEngine engine;

    public TurbonetContext(Context context, String appName, String cuid, TurbonetConfig config) {
        this.context = context;
        this.appName = appName;
        this.cuid = cuid;
        this.config = config;
        this.engine = new TurbonetEngine(this);
    }

    public TurbonetEngine getTurbonetEngine() {
        return engine;
    }
}
