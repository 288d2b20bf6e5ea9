// Stand-in for the mini-app engine's runtime (com.baidu.swan, not served), under the name and
// member names the app uses: holds the running mini-app; none runs, so it gives an empty one.
package com.baidu.swan.apps.runtime;

public class d {
    private static final d INSTANCE = new d();
    private final e empty = new e(null, null);
    private e current;

    public static d aUi() {
        return INSTANCE;
    }

    /** The running mini-app, or an empty one with no id and no launch extras. */
    public e aUe() {
        return current != null ? current : empty;
    }

    e current() {
        return current;
    }
}
