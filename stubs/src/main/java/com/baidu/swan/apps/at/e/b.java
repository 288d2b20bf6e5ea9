// Stand-in for the mini-app engine's generic callback (com.baidu.swan, not served), under the
// name the app uses.
package com.baidu.swan.apps.at.e;

public interface b<T> {
    void am(T result);
}
