// Stand-in for the mini-app engine's menu hook (com.baidu.swan, not served), under the names the
// app implements: may change the menu's items before it shows and take item clicks.
package com.baidu.swan.menu;

import java.util.List;

public interface b {

    void e(int index, List<i> items);

    void f(int index, List<i> items);

    void g(int index, List<i> items);

    /** True when the click was handled here. */
    boolean a(i item);
}
