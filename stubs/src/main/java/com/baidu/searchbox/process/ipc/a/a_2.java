// Stand-in for the search-box process IPC callback (com.baidu.searchbox.process.ipc, not served),
// under the name the app uses: told the result of a delegation.
package com.baidu.searchbox.process.ipc.a;

public interface a_2 {
    void a(b_2 result);
}
