package com.baidu.hao123.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be bound to the view with the given id. Read by reflection when the content
 * view is ready (BaseActivity, BaseFragmentActivity, BaseFragment, MLinearLayout,
 * MRelativeLayout), so it must be kept at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    /**
     * The view id; 0 leaves the field alone.
     */
    int value() default 0;
}
