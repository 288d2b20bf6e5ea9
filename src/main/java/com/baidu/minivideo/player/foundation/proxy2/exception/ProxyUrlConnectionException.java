/*
 * Final marker checked exception with only the default constructor and no fields.
 */
package com.baidu.minivideo.player.foundation.proxy2.exception;

public final class ProxyUrlConnectionException extends Exception {
    //Empty.
}
