/*
 * Marker checked exception with only the default constructor and no fields.
 */
package com.baidu.minivideo.player.foundation.proxy.exception;

public class ProxyDnsException extends Exception {
    //Empty
}
