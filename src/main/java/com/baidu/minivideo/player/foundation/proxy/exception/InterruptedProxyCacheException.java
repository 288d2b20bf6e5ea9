/*
 * Subtype of ProxyCacheException whose three constructors pass straight to the matching parent
 * ones, so its messages get the same suffix.
 */
package com.baidu.minivideo.player.foundation.proxy.exception;

public class InterruptedProxyCacheException extends ProxyCacheException {

    public InterruptedProxyCacheException(String message) {
        super(message);
    }

    public InterruptedProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public InterruptedProxyCacheException(Throwable cause) {
        super(cause);
    }
}
