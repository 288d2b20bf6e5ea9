/*
 * Runtime-visible annotation for types that gives a deep link scheme, host and path; scheme
 * defaults to "bddrama", host and path to empty strings.
 */
package com.baidu.drama.route;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * DeepLink的别名
 */
public @interface DeepLinkAlias {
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
