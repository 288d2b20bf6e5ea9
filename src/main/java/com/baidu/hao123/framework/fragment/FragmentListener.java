/*
 * The contract for a page-name listener that can also bind and unbind widget holders.
 */
package com.baidu.hao123.framework.fragment;

import com.baidu.hao123.framework.manager.PageNameListener;
import com.baidu.hao123.framework.widget.base.FragmentHolder;

public interface FragmentListener extends PageNameListener {
    void addWidget(FragmentHolder holder);

    void removeWidget(FragmentHolder holder);
}
