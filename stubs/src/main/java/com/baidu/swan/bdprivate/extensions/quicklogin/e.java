// Stand-in for the mini-app engine's quick login callback (com.baidu.swan, not served), under the
// name the app uses.
package com.baidu.swan.bdprivate.extensions.quicklogin;

public interface e {
}
