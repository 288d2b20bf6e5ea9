package com.pridatec.imagebrowser.photodraweeview;

import android.view.View;

/**
 * A single tap on a PhotoDraweeView, at (x, y) in the view.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
