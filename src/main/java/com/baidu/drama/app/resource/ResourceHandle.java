package com.baidu.drama.app.resource;

import java.util.Observable;

/**
 * A native library the app loads when it is first needed, such as "res-turbonet" (library
 * "turbonet"). Observers hear the outcome of load: null when it loaded, the error otherwise.
 */
public class ResourceHandle extends Observable {

    private final String libraryName;
    private volatile boolean loaded;

    ResourceHandle(String name) {
        this.libraryName = name.startsWith("res-") ? name.substring("res-".length()) : name;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads the library once; a repeated call after success only notifies again.
     */
    public synchronized void load() {
        Throwable error = null;
        if (!loaded) {
            try {
                System.loadLibrary(libraryName);
                loaded = true;
            } catch (Throwable e) {
                error = e;
            }
        }
        setChanged();
        notifyObservers(error);
    }
}
