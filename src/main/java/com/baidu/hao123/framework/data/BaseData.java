package com.baidu.hao123.framework.data;

import java.io.Serializable;

/**
 * Base of the app's data objects, so they can be put in intents and bundles.
 */
public abstract class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;
}
