/*
 * Runtime-visible annotation for types that gives a deep link route by scheme, host and path, with
 * the same members and defaults as DeepLinkAlias.
 */
package com.baidu.drama.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * DeepLink路由的注解
 */
public @interface DeepLinkRoute {
    /**
     * DeepLink协议
     */
    String scheme() default "bddrama";

    /**
     * Host网络地址
     */
    String host() default "";

    /**
     * Path路径
     */
    String path() default "";
}
