/*
 * Contract for objects that save their state to a Parcelable and restore it from one.
 */
package com.baidu.minivideo.widget.container;

import android.os.Parcelable;

public interface StateSaver {
    Parcelable saveState();

    void restoreState(Parcelable state);
}
