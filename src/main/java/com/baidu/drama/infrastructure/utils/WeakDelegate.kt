/*
 * A property delegate that keeps the initializer's result behind a weak reference, so reading the
 * property returns null once the referent has been garbage collected.
 */
package com.baidu.drama.infrastructure.utils

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakDelegate<T>(initializer: () -> T? = { null }) {

    // The initializer runs once, at construction, and is never rerun when the reference clears.
    private val reference = WeakReference<T>(initializer())

    operator fun getValue(receiver: Any?, @Suppress("UNUSED_PARAMETER") property: KProperty<*>): T? {
        return reference.get()
    }
}
