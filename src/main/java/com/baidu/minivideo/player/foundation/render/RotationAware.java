/*
 * Holds the callback type through which a rotation angle in degrees is reported.
 */
package com.baidu.minivideo.player.foundation.render;

public interface RotationAware {
    interface RotationCallback {
        void onRotationChanged(float degrees);
    }
}
