/*
 * getResource makes a handle the first time a name is asked for and returns that same handle
 * afterwards, so its loaded flag and observers are shared.
 */
package com.baidu.drama.app.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * One ResourceHandle per resource name for the whole process.
 */
public class ResourceManager {

    private static final Map<String, ResourceHandle> resources = new HashMap<>();

    public static synchronized ResourceHandle getResource(String name) {
        ResourceHandle handle = resources.get(name);
        // Names are keys as given, so "res-turbonet" and "turbonet" get separate handles that load
        // the same library.
        if (handle == null) {
            handle = new ResourceHandle(name);
            resources.put(name, handle);
        }
        return handle;
    }
}
