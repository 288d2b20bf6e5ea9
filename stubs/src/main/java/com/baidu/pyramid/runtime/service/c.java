// Stand-in for the Pyramid runtime's short-named service lookup, named as the app calls it; it is
// ServiceManager.getService.
package com.baidu.pyramid.runtime.service;

public final class c {

    private c() {
    }

    public static Object a(ServiceReference reference) {
        return ServiceManager.getService(reference);
    }
}
