/*
 * Declares the calls a screen offers for adding and removing fragment holders, on top of the
 * page-name contract it extends.
 */
package com.baidu.hao123.framework.activity;

import com.baidu.hao123.framework.manager.PageNameAware;
import com.baidu.hao123.framework.widget.base.FragmentHolder;

/**
 * ActivityHost 接口类
 */
public interface ActivityHost extends PageNameAware {

    void addListener(FragmentHolder widget);

    void removeListener(FragmentHolder widget);
}
