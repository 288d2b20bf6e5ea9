/*
 * Attaches a monitoring Printer to the main Looper's message logging. addPrinter ignores null, and
 * removePrinter clears logging whichever printer is passed, so only one printer is active at a
 * time.
 */
package com.baidu.drama.app.monitor;

import android.os.Looper;
import android.util.Printer;

import com.baidu.searchbox.monitor.callback.LooperPrinterInjector;

public class LooperPrinter implements LooperPrinterInjector {
    @Override
    public void addPrinter(Printer printer) {
        if (printer != null) {
            Looper.getMainLooper().setMessageLogging(printer);
        }
    }

    @Override
    public void removePrinter(Printer printer) {
        Looper.getMainLooper().setMessageLogging(null);
    }
}
