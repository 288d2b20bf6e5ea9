// Stand-in for the Pyramid runtime's value provider: a host class that hands a value to an SDK.
package com.baidu.pyramid.provider;

public interface ValueProvider {
    Object get();
}
