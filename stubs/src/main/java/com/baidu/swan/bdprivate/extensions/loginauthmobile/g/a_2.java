// Stand-in for the mini-app engine's mobile login callback (com.baidu.swan, not served), under the
// name the app uses.
package com.baidu.swan.bdprivate.extensions.loginauthmobile.g;

public interface a_2 {
}
