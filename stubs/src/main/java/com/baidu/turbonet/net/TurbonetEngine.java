// Stand-in for the TurboNet network engine (a QUIC/HTTP stack that is not here). Requests go
// through OkHttp itself (see OkHttp3Interceptor); the engine keeps what it is given and never
// observes the network, so its quality listeners are not called.
package com.baidu.turbonet.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TurbonetEngine {
    final TurbonetContext context;
    final List<NetworkQualityListener> qualityListeners = new CopyOnWriteArrayList<>();
    volatile boolean started;
    volatile String preferredIp = "";

    TurbonetEngine(TurbonetContext context) {
        this.context = context;
    }

    /** Starts the engine. */
    public void brJ() {
        started = true;
    }

    /** Adds a network quality listener. */
    public void a(NetworkQualityListener listener) {
        qualityListeners.add(listener);
    }

    /** Sets the address that requests should prefer ("" for none). */
    public void yc(String ip) {
        preferredIp = ip == null ? "" : ip;
    }
}
