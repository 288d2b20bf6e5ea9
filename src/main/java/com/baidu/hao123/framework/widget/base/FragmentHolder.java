/*
 * Lets callers hand a FragmentListener to the implementing view.
 */
package com.baidu.hao123.framework.widget.base;

import com.baidu.hao123.framework.fragment.FragmentListener;

public interface FragmentHolder {
    void setFragment(final FragmentListener fragment);
}
