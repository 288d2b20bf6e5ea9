/*
 * Checked exception for proxy cache failures that adds a fixed suffix to every message. The
 * cause-only form uses fixed placeholder text instead of the cause's message.
 */
package com.baidu.minivideo.player.foundation.proxy.exception;

public class ProxyCacheException extends Exception {

    private static final String LIBRARY_VERSION = ". Version: 1.0";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }
}
