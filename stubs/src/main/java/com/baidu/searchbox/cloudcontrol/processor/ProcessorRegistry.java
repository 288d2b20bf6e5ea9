// Stand-in for the search-box cloud control SDK (com.baidu.searchbox, not served): the processors
// registered for each service name.
package com.baidu.searchbox.cloudcontrol.processor;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessorRegistry {
    private final Map<String, CloudControlProcessor> processors = new LinkedHashMap<>();

    public synchronized void addProcessor(String serviceName, CloudControlProcessor processor) {
        processors.put(serviceName, processor);
    }
}
