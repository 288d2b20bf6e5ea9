// Stand-in for the Baidu host-context SDK's interface through which the host app hands device and
// session values to the SDKs.
package com.baidu.hostcontext.device;

public interface DeviceInfoContext {
    String processUrl(String url, boolean hasPMS);

    String getZid();

    String getFeedId();

    String getDeviceId();

    String getSids();

    String getTnConfig();

    String readTnConfig();

    String getC3Aid();

    String getSchemeHead();
}
