/*
 * Hands out one lazily created HttpContextImpl; the synchronized getter makes the creation happen
 * once.
 */
package com.baidu.drama.app.cookie;

public class HttpContextHolder {

    private volatile static HttpContextImpl instance;

    public static synchronized HttpContextImpl getHttpContextImpl() {
        if (instance == null) {
            instance = new HttpContextImpl();
        }
        return instance;
    }
}
