/*
 * Inflates the invalid-resource layout and fills its background image with a new
 * `LoadingPlaceholderDrawable`. The one- and two-argument constructors chain into the
 * three-argument one, so every instance gets the same setup.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mv.drama.R;

public class ResourceInvalidView extends FrameLayout {

    public ResourceInvalidView(Context context) {
        this(context, null);
    }

    public ResourceInvalidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceInvalidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_drama_resource_invalid, this);
        ImageView imageView = findViewById(R.id.bg_image_view);
        // Each instance creates its own placeholder drawable.
        imageView.setImageDrawable(new LoadingPlaceholderDrawable());
    }
}
