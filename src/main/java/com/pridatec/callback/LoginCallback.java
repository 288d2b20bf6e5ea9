package com.pridatec.callback;

/**
 * Outcome of a login the comment module asked the app for.
 */
public interface LoginCallback {
    void onLoginSuccess();

    void onLoginCancel();
}
