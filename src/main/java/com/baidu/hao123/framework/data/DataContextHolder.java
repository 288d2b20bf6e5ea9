package com.baidu.hao123.framework.data;

/**
 * A view that takes a data context. DataBinder hands its context on to the direct children that
 * implement this.
 */
public interface DataContextHolder {
    void setDataContext(Object dataContext);
}
