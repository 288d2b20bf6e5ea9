/*
 * The contract for an activity that holds page-name listeners and can report its topmost fragment.
 */
package com.baidu.hao123.framework.fragment;

import androidx.fragment.app.Fragment;

import com.baidu.hao123.framework.manager.PageNameAware;

public interface FragmentHost extends PageNameAware {
    void addListener(FragmentListener l);

    void removeListener(FragmentListener l);

    Fragment getTopFragment();
}
