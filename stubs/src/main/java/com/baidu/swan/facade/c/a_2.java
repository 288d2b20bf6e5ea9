// Stand-in for the mini-app engine's zid delegation (com.baidu.swan, not served), under the name
// the app uses: asked in the main process for the zid. The zid comes from the host's security
// SDK, which this stand-in can't reach, so it gives no result.
package com.baidu.swan.facade.c;

public class a_2 extends com.baidu.searchbox.process.ipc.a.a.a_2 {

    @Override
    protected boolean ZA() {
        return false;
    }
}
