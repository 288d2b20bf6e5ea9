// Stand-in for the mini-app engine's host API extension (com.baidu.swan, not served), under the
// name the app implements: extra JS API modules and scheme actions.
package com.baidu.swan.facade.a;

import com.baidu.swan.apps.api.base.SwanApiContext;
import com.baidu.swan.apps.scheme.j;

import java.util.Map;

public interface b {

    Map<String, Object> getV8ApiModules(SwanApiContext swanApiContext);

    Map<String, Object> getWebviewApiModules(SwanApiContext swanApiContext);

    /** Registers the host's scheme actions. */
    void a(j dispatcher);
}
