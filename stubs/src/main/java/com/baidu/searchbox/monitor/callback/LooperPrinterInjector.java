// Stand-in for the search-box block monitor (com.baidu.searchbox.monitor, not served): the host
// part that hooks the monitor's printer into the main looper.
package com.baidu.searchbox.monitor.callback;

import android.util.Printer;

public interface LooperPrinterInjector {

    void addPrinter(Printer printer);

    void removePrinter(Printer printer);
}
