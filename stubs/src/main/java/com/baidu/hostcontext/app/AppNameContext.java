// Stand-in for the Baidu host-context SDK's interface through which the host app names itself.
package com.baidu.hostcontext.app;

public interface AppNameContext {
    String getAppName();
}
