// Stand-in for the Pyramid runtime's service registry. The SDK stand-ins register the services
// they provide; getService answers null for a reference nobody registered.
package com.baidu.pyramid.runtime.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final Map<ServiceReference, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static void registerService(ServiceReference reference, Object service) {
        SERVICES.put(reference, service);
    }

    public static Object getService(ServiceReference reference) {
        return SERVICES.get(reference);
    }
}
