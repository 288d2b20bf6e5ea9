// Stand-in for the mini-app engine's launch record (com.baidu.swan, not served), under the name the
// app uses: what the engine tells a runtime listener about a launch.
package com.baidu.swan.apps.c.c;

public class c {
}
