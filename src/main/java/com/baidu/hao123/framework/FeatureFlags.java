/*
 * Three yes/no queries that a feature object answers about itself.
 */
package com.baidu.hao123.framework;

public interface FeatureFlags {

    boolean isEnabled();
    boolean isAvailable();
    boolean isSupported();
}
