/*
 * Registers PageTransitionAction with the scheme dispatcher passed to a, and contributes no V8 or
 * webview API modules, returning null from both getters.
 */
package com.baidu.drama.app.swan.scheme;

import com.baidu.swan.apps.scheme.j;

import java.util.Map;

public class SwanApiExtension implements com.baidu.swan.facade.a.b {
    @Override
    public Map<String, Object> getV8ApiModules(com.baidu.swan.apps.api.base.SwanApiContext swanApiContext) {
        return null;
    }

    @Override
    public Map<String, Object> getWebviewApiModules(com.baidu.swan.apps.api.base.SwanApiContext swanApiContext) {
        return null;
    }

    @Override
    public void a(j dispatcher) {
        dispatcher.a(new PageTransitionAction(dispatcher));
    }
}
