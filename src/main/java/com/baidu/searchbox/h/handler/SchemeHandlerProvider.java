/*
 * Each call to get builds a new list of five SchemeHandler instances from other packages, in a
 * fixed order. The list is returned as a plain Object, so callers must cast it.
 */
package com.baidu.searchbox.h.handler;

import com.baidu.pyramid.provider.ValueProvider;

import java.util.ArrayList;
import java.util.List;

public class SchemeHandlerProvider implements ValueProvider {

    @Override
    public Object get() {
        List<SchemeHandler> list = new ArrayList<>();
        list.add(new com.baidu.swan.apps.impl.scheme.handler.SwanAppImplSchemeHandler());
        list.add(new com.baidu.swan.apps.scheme.handler.SwanAppSchemeHandler());
        list.add(new com.baidu.swan.apps.scheme.handler.SwanAppRouteSchemeHandler());
        list.add(new com.baidu.swan.apps.scheme.handler.SwanAppActionSchemeHandler());
        list.add(new com.baidu.swan.games.scheme.SwanGameSchemeHandler());
        return list;
    }
}
