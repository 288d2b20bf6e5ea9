// Stand-in for the mini-app engine's authorize setting item (com.baidu.swan, not served), under
// the name the app uses.
package com.baidu.swan.apps.scheme.actions.f;

public class b {
}
