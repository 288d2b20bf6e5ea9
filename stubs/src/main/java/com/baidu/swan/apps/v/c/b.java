// Stand-in for the mini-app engine's launch info (com.baidu.swan, not served), under the name the
// app uses: the extras a mini-app was launched with.
package com.baidu.swan.apps.v.c;

import android.os.Bundle;

public class b {
    private final Bundle extras;

    public b(Bundle extras) {
        this.extras = extras;
    }

    /** The launch extras, or null. */
    public Bundle aJX() {
        return extras;
    }
}
