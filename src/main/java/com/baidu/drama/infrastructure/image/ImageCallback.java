/*
 * Callback for the outcome of a drawee load, which ImageControllerListener calls with the final
 * image info and its Animatable, or with the failure.
 */
package com.baidu.drama.infrastructure.image;

import android.graphics.drawable.Animatable;

public interface ImageCallback<T> {
    /**
     * failure callback.
     * @param throwable Throwable
     */
    void onFailure(Throwable throwable);

    void onImageSet(T imageInfo, Animatable animatable);
}
