/*
 * Declares a result callback that passes the Uri of the request back on success and on failure.
 */
package com.baidu.drama.app.push.callback;

import android.net.Uri;

/**
 * 带 Uri 的结果回调
 */
public interface ResultCallback<T> {

    void onFailure(Uri uri, Throwable throwable);

    void onSuccess(Uri uri, T t);
}
