// Stand-in for the mini-app engine's event reporter (com.baidu.swan, not served), under the name
// the app uses.
package com.baidu.swan.apps.x;

public class b {
}
