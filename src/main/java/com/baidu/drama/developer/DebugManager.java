/*
 * A process-wide singleton that holds one DeveloperBridgeImpl and forwards the developer pages'
 * requests to it. These cover opening a web page, the passport domain index, turbonet and the HTTP
 * trace flow. Every method is a one-line delegate, so the bridge is the only state.
 */
package com.baidu.drama.developer;

import android.content.Context;

import com.baidu.drama.app.developer.DeveloperBridgeImpl;

/**
 * What the developer pages ask of the app, through its developer-tools facade.
 */
public class DebugManager {

    private static final DebugManager instance = new DebugManager();

    /**
     * Created once, together with the singleton, and shared by all callers, including the editors
     * that call getBridge directly.
     */
    private final DeveloperBridgeImpl bridge = new DeveloperBridgeImpl();

    private DebugManager() {
    }

    public static DebugManager getInstance() {
        return instance;
    }

    public DeveloperBridgeImpl getBridge() {
        return bridge;
    }

    public void openWebPage(Context context, String url, String title) {
        // The bridge takes the title before the url, the reverse of this method's parameter order.
        bridge.startWebViewActivity(context, title, url);
    }

    public void setPassportDomainIndex(int index) {
        bridge.setPassportDomain(index);
    }

    public int getPassportDomainIndex() {
        return bridge.getPassportDomain();
    }

    public boolean isTurbonetEnabled() {
        return bridge.isTurbonetEnabled();
    }

    public void enableTurbonet() {
        bridge.enableTurbonet();
    }

    public void sendHttpFlow() {
        bridge.sendHttpTrace();
    }

    public void truncateHttpFlow() {
        bridge.truncateHttpFlow();
    }
}
