// Stand-in for the Xray APM SDK's URLConnection hook: hands the connection back unwrapped.
package com.baidu.xray.agent.instrument;

import java.net.URLConnection;

public final class XrayHttpInstrument {

    private XrayHttpInstrument() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
