// Stand-in for the mini-app engine's scheme action dispatcher (com.baidu.swan, not served), under
// the name the app uses: the actions registered for each path.
package com.baidu.swan.apps.scheme;

import com.baidu.swan.apps.scheme.actions.aa;

import java.util.LinkedHashMap;
import java.util.Map;

public class j {
    private final Map<String, aa> actions = new LinkedHashMap<>();

    /** Registers action under its path, replacing one already there. */
    public void a(aa action) {
        actions.put(action.getPath(), action);
    }
}
