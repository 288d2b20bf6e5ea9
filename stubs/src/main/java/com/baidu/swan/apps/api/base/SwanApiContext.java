// Stand-in for the mini-app engine's API context (com.baidu.swan, not served): what a JS API
// module is created with.
package com.baidu.swan.apps.api.base;

public class SwanApiContext {
}
