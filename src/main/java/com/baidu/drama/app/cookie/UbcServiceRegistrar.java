/*
 * Registers a fresh UbcEventHandler with the cloud-control registry under "ubc", the same service
 * name the handler answers to.
 */
package com.baidu.drama.app.cookie;

import com.baidu.searchbox.cloudcontrol.processor.ProcessorRegistry;
import com.baidu.searchbox.cloudcontrol.runtime.CloudControlRegistrar;

public class UbcServiceRegistrar implements CloudControlRegistrar {

    @Override
    public void registerProcessors(ProcessorRegistry registry) {
        registry.addProcessor("ubc", new UbcEventHandler());
    }
}
