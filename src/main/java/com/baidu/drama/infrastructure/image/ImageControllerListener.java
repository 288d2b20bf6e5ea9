package com.baidu.drama.infrastructure.image;

import android.graphics.drawable.Animatable;

/**
 * Forwards controller results to an ImageCallback and attaches an animation callback. Either one
 * may be unset.
 */
public class ImageControllerListener
        extends com.facebook.drawee.controller.b<com.facebook.imagepipeline.image.f> {

    private ImageCallback<com.facebook.imagepipeline.image.f> listener;

    private com.facebook.fresco.animation.c.b animationCallback;

    @Override
    public void f(String id, Throwable throwable) {
        // Superclass handling runs first, and the callback is skipped when no listener is set.
        super.f(id, throwable);
        if (this.listener != null) {
            listener.onFailure(throwable);
        }
    }

    public void setAnimationCallback(com.facebook.fresco.animation.c.b animationCallback) {
        this.animationCallback = animationCallback;
    }

    public void setListener(ImageCallback<com.facebook.imagepipeline.image.f> listener) {
        this.listener = listener;
    }

    @Override
    public void a(String id, com.facebook.imagepipeline.image.f imageInfo, Animatable animatable) {
        super.a(id, imageInfo, animatable);
        // Runs only when both are present. The animatable must then be a
        // com.facebook.fresco.animation.c.a_2, otherwise the cast throws ClassCastException.
        if (animatable != null && animationCallback != null) {
            ((com.facebook.fresco.animation.c.a_2) animatable).a(animationCallback);
        }
        if (listener != null) {
            listener.onImageSet(imageInfo, animatable);
        }
    }

}
