/*
 * Callback contract that reports whether a login attempt succeeded or was cancelled.
 */
package com.baidu.drama.app.login;

public interface LoginCallback {

    void onSuccess();

    void onCancel();
}
