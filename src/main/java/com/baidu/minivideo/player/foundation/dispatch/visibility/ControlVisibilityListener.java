/*
 * Callback reporting whether the controls are shown or hidden, with a flag saying whether the
 * change animates.
 */
package com.baidu.minivideo.player.foundation.dispatch.visibility;

public interface ControlVisibilityListener {

    void onControlsToggled(boolean animation, boolean bShow);
}
