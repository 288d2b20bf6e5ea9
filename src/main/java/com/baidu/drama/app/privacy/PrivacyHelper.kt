/*
 * Singleton that reads stored consent and drives when the consent UI appears. registerCallbacks
 * installs a lifecycle listener while consent is missing. Each resume of an activity other than
 * SplashActivity or SchemeActivity then calls showIfNeeded, which sets an in-memory showing flag
 * and starts PrivacyDialogWrapperActivity. agreePrivacy stores the choice in KVStore and removes
 * the listener, and PrivacyDialog clears the flag afterward.
 */
package com.baidu.drama.app.privacy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.baidu.drama.app.login.SapiAuth
import com.baidu.drama.app.scheme.SchemeActivity
import com.baidu.drama.app.splash.SplashActivity
import com.baidu.minivideo.kvstore.KVStore

class PrivacyHelper private constructor() {
    /**
     * Assigned only in registerCallbacks; agreePrivacy unregisters it but leaves the field set.
     */
    private var lifecycleCallbacks: ActivityCallbacks? = null
    /**
     * Kept in memory only, so it is false again after a process restart.
     */
    private var dialogShowing = false

    private fun launchWrapperActivity(context: Context) {
        // Consent is checked again here, even though showIfNeeded has already checked it.
        if (instance.needsPrivacyConsent()) {
            val intent = Intent()
            intent.setClass(context, PrivacyDialogWrapperActivity::class.java)
            context.startActivity(intent)
        }
    }

    private class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Resumes of these two activities never trigger the prompt.
            if (activity is SplashActivity) {
                return
            }
            if (activity is SchemeActivity) {
                return
            }
            PrivacyHelper.instance.showIfNeeded(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    /**
     * Stores consent, then enables the protocol in SapiAuth, then detaches the lifecycle listener
     * if one was registered.
     */
    fun agreePrivacy() {
        KVStore.getDefaultEngine(com.baidu.drama.Application.getInstance())
                .putBoolean(KEY_USER_PRIVACY_PROTOCOL, true)
        SapiAuth.enableDangerousProtocol()
        lifecycleCallbacks?.let {
            com.baidu.drama.Application.getInstance().unregisterActivityLifecycleCallbacks(it)
        }
    }

    /**
     * A missing key reads as false, so a fresh install needs consent.
     */
    val isPrivacyAgreed: Boolean
        get() = KVStore.getDefaultEngine(com.baidu.drama.Application.getInstance())
            .getBoolean(KEY_USER_PRIVACY_PROTOCOL, false)

    fun setDialogShowing(value: Boolean) {
        dialogShowing = value
    }

    val isDialogShowing: Boolean
        get() = dialogShowing

    fun showIfNeeded(context: Context): Boolean {
        if (isDialogShowing) {
            return false
        }
        if (!needsPrivacyConsent()) {
            return false
        }
        // The flag is set before the activity starts, so resumes that come from this launch return
        // false.
        PrivacyHelper.instance.setDialogShowing(true)
        launchWrapperActivity(context)
        return true
    }

    fun registerCallbacks() {
        if (isDialogShowing) {
            return
        }
        if (!needsPrivacyConsent()) {
            return
        }
        lifecycleCallbacks = ActivityCallbacks()
        com.baidu.drama.Application.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun needsPrivacyConsent(): Boolean {
        return !isPrivacyAgreed
    }

    companion object {
        private const val KEY_USER_PRIVACY_PROTOCOL = "key_user_privacy_protocol"

        /**
         * Created on first access; Kotlin's default lazy mode synchronizes that creation.
         */
        val instance by lazy {
            PrivacyHelper()
        }
    }
}
