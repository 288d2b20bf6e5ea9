// Stand-in for the Pyramid runtime's service key: a service is looked up by namespace and name.
package com.baidu.pyramid.runtime.service;

public final class ServiceReference {
    private final String namespace;
    private final String name;

    public ServiceReference(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceReference)) {
            return false;
        }
        ServiceReference other = (ServiceReference) o;
        return namespace.equals(other.namespace) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + name.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + name;
    }
}
