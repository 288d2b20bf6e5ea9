/*
 * Adds nothing to PushMessageReceiver; subclasses inherit its callbacks unchanged.
 */
package com.baidu.haokan.push.receiver;

import com.baidu.android.pushservice.PushMessageReceiver;

public abstract class BasePushMessageReceiver extends PushMessageReceiver {
}
