// Stand-in for a mini-app engine install or update event (com.baidu.swan, not served), under the
// name the app uses.
package com.baidu.swan.apps.x.a;

public class b {
}
