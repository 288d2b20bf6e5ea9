/*
 * Adapts Fresco controller events for the app. A failure goes to the ImageCallback; on the final
 * image, the optional animation listener is attached to the animated drawable before the callback
 * receives onImageSet. DraweeImageLoader.buildControllerListener creates it, and either field may
 * be null.
 */
package com.baidu.drama.infrastructure.image;

import android.graphics.drawable.Animatable;

public class ImageControllerListener
        extends com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> {

    private ImageCallback<com.facebook.imagepipeline.image.ImageInfo> listener;

    private com.facebook.fresco.animation.drawable.AnimationListener animationCallback;

    @Override
    public void onFailure(String id, Throwable throwable) {
        // The parent is called first; only the throwable is passed on, not the id.
        super.onFailure(id, throwable);
        if (this.listener != null) {
            listener.onFailure(throwable);
        }
    }

    public void setAnimationCallback(com.facebook.fresco.animation.drawable.AnimationListener animationCallback) {
        this.animationCallback = animationCallback;
    }

    public void setListener(ImageCallback<com.facebook.imagepipeline.image.ImageInfo> listener) {
        this.listener = listener;
    }

    @Override
    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
        // Runs only when both are present. The animatable must then be a
        // com.facebook.fresco.animation.drawable.AnimatedDrawable2, otherwise the cast throws ClassCastException.
        if (animatable != null && animationCallback != null) {
            ((com.facebook.fresco.animation.drawable.AnimatedDrawable2) animatable).setAnimationListener(animationCallback);
        }
        // The callback receives the animatable with the animation listener already attached.
        if (listener != null) {
            listener.onImageSet(imageInfo, animatable);
        }
    }

}
