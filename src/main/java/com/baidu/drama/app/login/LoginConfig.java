/*
 * Global mutable login settings; LoginFlow posts loginTag with its post-login event, then resets
 * it.
 */
package com.baidu.drama.app.login;

public class LoginConfig {
    public static String loginTag = "";
    public static String title = "";
}
