/*
 * An image view that animates its rotation between 0 and 180 degrees to show an expanded or
 * collapsed state. It has no `Context`-only constructor, so it needs attributes, as when inflated
 * from XML.
 */
package com.baidu.drama.app.detail.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RotateImageView extends AppCompatImageView {

    public RotateImageView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ObjectAnimator animator = null;

    /**
     * Turns the icon over: 180 degrees when expanded, back to 0 when collapsed.
     */
    public void setExpanded(boolean expanded) {
        // Cancels a running animator first, so two animators never drive `rotation` at once.
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current angle, so toggling mid-turn reverses smoothly; for example, at
        // 90 degrees, collapsing animates 90 to 0.
        animator = ObjectAnimator.ofFloat(this, "rotation", getRotation(), expanded ? 180f : 0f);
        animator.start();
    }
}
