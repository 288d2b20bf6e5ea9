// Stand-in for the search-box process IPC session owner (com.baidu.searchbox.process.ipc, not
// served), under the name the app uses: an activity that has a session.
package com.baidu.searchbox.process.ipc.a.a;

public interface d {
    c aqa();
}
