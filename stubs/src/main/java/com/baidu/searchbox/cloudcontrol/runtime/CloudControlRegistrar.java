// Stand-in for the search-box cloud control SDK (com.baidu.searchbox, not served): a host part
// that registers its processors.
package com.baidu.searchbox.cloudcontrol.runtime;

import com.baidu.searchbox.cloudcontrol.processor.ProcessorRegistry;

public interface CloudControlRegistrar {
    void registerProcessors(ProcessorRegistry registry);
}
