package com.baidu.drama.app.scheme.core;

import com.baidu.drama.app.scheme.SchemeBuilder;

/**
 * Receives what a scheme handler gives back to the page that launched the scheme.
 */
public interface SchemeCallback<T> {

    void onCallback(SchemeBuilder builder, T data);
}
