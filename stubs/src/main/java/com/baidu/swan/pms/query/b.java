// Stand-in for the mini-app package manager's batch query (com.baidu.swan.pms, not served), under
// the name and member names the app uses: the app ids to fetch, the scene and the source.
package com.baidu.swan.pms.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class b {
    private final List<String> appIds;
    private String scene;
    private String source;

    public b(Collection<String> appIds) {
        this.appIds = appIds == null ? new ArrayList<String>() : new ArrayList<>(appIds);
    }

    public List<String> getAppIds() {
        return appIds;
    }

    /** Sets the scene the query is made in. */
    public void xk(String scene) {
        this.scene = scene;
    }

    /** Sets the source of the query. */
    public void xj(String source) {
        this.source = source;
    }
}
