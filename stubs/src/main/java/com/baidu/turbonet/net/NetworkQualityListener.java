// Stand-in for the TurboNet network engine's network quality listener, called on its executor.
package com.baidu.turbonet.net;

import java.util.concurrent.Executor;

public abstract class NetworkQualityListener {
    private final Executor executor;

    public NetworkQualityListener(Executor executor) {
        this.executor = executor;
    }


    /** A new quality level of the network. */
    public abstract void onNetworkQualityObservation(int quality);

    /** A log line of the quality judge. */
    public void yd(String message) {
    }
}
